function hello() {
    return "yy-core";
}
