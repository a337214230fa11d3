package com.yy.java.config;

import com.yy.encrypt.AES;
import com.yy.encrypt.BASE64;
import com.yy.encrypt.MD5;
import com.yy.log.Logger;
import com.yy.util.ArrayUtil;
import com.yy.util.DateUtil;
import com.yy.util.MapUtil;
import com.yy.util.MapValue;
import com.yy.util.NumberUtil;
import com.yy.util.PropertyUtil;
import com.yy.util.RegexpUtil;
import com.yy.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JavaConfig {
    public  static final String FILE_SEPARATOR = System.getProperty("file.separator");
    public  static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * 运行环境
     */
    public static final String RUN_TYPE_APP = "app";
    public static final String RUN_TYPE_WEB = "web";

    public static final String MODE_DEV = "DEV";
    public static final String MODE_RELEASE = "RELEASE";

    protected static boolean inited = false;  //是否完成初始化加载
    private static Map<String, BASE64>             base64Map   = new HashMap<String, BASE64>();
    private static Map<String, AES>                 aesMap      = new HashMap<String, AES>();
    private static Map<String, MD5>                 md5Map      = new HashMap<String, MD5>();
    protected static MapValue                      configMap;

    private static String systemPath;   // 项目根目录
    private static String configPath;   // 配置文件目录
    private static String tempPath;     // 临时文件目录

    /**
     * 系统初始化
     */
    public static void javaInit() {
        if (inited) {
            return;
        }

        String root = JavaConfig.formatDirRelativePath(System.getProperty("user.dir"));

        File devRoot = new File(root + "src/main/root");
        if (devRoot.exists()) { //开发环境下要搜索src/main/root
            root = JavaConfig.formatDirRelativePath(devRoot.getAbsolutePath());
        }

        JavaConfig.setSystemPath(root);
        JavaConfig.setConfigPath(JavaConfig.formatDirRelativePath(root + "config"));
        JavaConfig.setTempPath(JavaConfig.formatDirRelativePath(root + "temp"));
        Logger.setSystemPath(root);
        JavaConfig.initConfig();

        inited = true;
    }

    /**
     * 加载系统配置文件
     */
    protected static void initConfig() {
        String filename = "configs.properties";
        Properties prop = PropertyUtil.read(JavaConfig.getConfigPath() + filename);
        if (prop == null) {
            JavaConfig.configMap = new MapValue();
            Logger.log(filename + " 文件不存在。");
            return;
        }

        JavaConfig.configMap = new MapValue();
        for (String key : prop.stringPropertyNames()) {
            JavaConfig.configMap.put(key, prop.getProperty(key));
        }

        prop = null;
        Logger.log("系统配置文件 " + filename + " 初始化完成");
    }

    /**
     * 获取系统根目录
     * @return
     */
    public static String getSystemPath() {
        return JavaConfig.systemPath;
    }

    /**
     * 是否Windows环境
     * @return
     */
    public static boolean isWindows()
    {
        if((System.getProperties().getProperty("os.name").toLowerCase().indexOf("windows")) != -1) {
            return true;
        }
        return false;
    }
    /**
     * 是否Linux环境
     * @return
     */
    public static boolean isLinux()
    {
        if((System.getProperties().getProperty("os.name").toLowerCase().indexOf("linux")) != -1) {
            return true;
        }
        return false;
    }
    /**
     * 设置系统根目录
     * @param path
     */
    public static void setSystemPath(String path) {
        JavaConfig.systemPath = formatDirRelativePath(path);
    }

    /**
     * 设置配置文件目录
     * @param path
     */
    public static void setConfigPath(String path) {
        JavaConfig.configPath = formatDirRelativePath(path);
    }

    /**
     * 获取配置文件目录
     * @return
     */
    public static String getConfigPath() {
        return JavaConfig.configPath;
    }

    /**
     * 设置临时文件目录
     * @param path
     */
    public static void setTempPath(String path) {
        JavaConfig.tempPath = formatDirRelativePath(path);
    }

    /**
     * 获取临时文件目录
     * @return
     */
    public static String getTempPath() {
        return JavaConfig.tempPath;
    }

    /**
     * 获取配置信息
     * @return
     */
    public static MapValue getConfigMap() {
        return MapUtil.clone(JavaConfig.configMap);
    }

    /**
     * 设置配置信息
     * @param configMap
     */
    protected static void setConfigMap(MapValue configMap) {
        JavaConfig.configMap = configMap;
    }

    /**
     * 获取配置参数
     * @param key
     * @return
     */
    public static String getConfig(String key) {
        return JavaConfig.configMap.getString(key);
    }

    /**
     * 获取配置参数
     * @param key
     * @param defaultValue
     * @return
     */
    public static String getConfig(String key, String defaultValue) {
        return StringUtil.unEmpty(getConfig(key), defaultValue);
    }

    /**
     * 获取Id
     * @return
     */
    public static String getId() {
        return JavaConfig.configMap.getString("id");
    }

    /**
     * 获取名称
     * @return
     */
    public static String getName() {
        return JavaConfig.configMap.getString("name");
    }

    /**
     * 获取授权码
     * @return
     */
    public static String getAppCode() {
        return JavaConfig.configMap.getString("appCode");
    }

    /**
     * 获取秘钥
     * @return
     */
    public static String getSecret() {
        return JavaConfig.configMap.getString("secret");
    }

    /**
     * 获取秘钥变量
     * @return
     */
    public static String getSecretIv() {
        return JavaConfig.configMap.getString("secretIv");
    }

    /**
     * 获取当前模式
     * @return
     */
    public static String getMode() {
        return JavaConfig.configMap.getString("mode");
    }

    /**
     * 当前是否开发模式
     * @return
     */
    public static boolean isDevMode() {
        return MODE_DEV.equals(JavaConfig.getMode());
    }

    /**
     * 当前是否发布模式
     * @return
     */
    public static boolean isReleaseMode() {
        return MODE_RELEASE.equals(JavaConfig.getMode());
    }

    /**
     * 获取中心服务器域名
     * @return
     */
    public static String getCenterServerDomain() {
        return StringUtil.appendEndsWith(JavaConfig.configMap.getString("centerServer-domain"), "/");
    }

    /**
     * 解密密码
     * @param password  密码(如果有@开头，则做解密处理，否则返回原字符串)
     * @return
     */
    public static String dePassword(String password) {
        if (!StringUtil.isEmpty(password)) {
            if (password.substring(0, 1).equals("@")) {
                return JavaConfig.AESDecrypt(password.substring(1));
            }
            return password;
        }
        return "";
    }

    /**
     * 判断密码是否安全
     * @param password  明文或@开头的加密密码
     * @param strong    强度(1:中,2:高)
     * @return
     */
    public static boolean isSecurePassword(String password, int strong) {
        password = JavaConfig.dePassword(password);
        if (strong == 1) {
            return RegexpUtil.isStrongPasswrod(password);
        }
        else if (strong == 2) {
            return RegexpUtil.isMoreStrongPasswrod(password);
        }
        else {
            return RegexpUtil.isBasePassword(password);
        }
    }

    /**
     * 获取版本号
     * @return
     */
    public static String getVersion() {
        return JavaConfig.configMap.getString("version");
    }

    /**
     * 获取版本号整型值
     * @return
     */
    public static int getVersionNum() {
        return JavaConfig.parseVersion(JavaConfig.getVersion());
    }

    /**
     * 获取更新时间
     * @return
     */
    public static Date getUpdatetime() {
        return DateUtil.parse(JavaConfig.configMap.getString("updatetime"));
    }

    /**
     * 文件相对路径转换
     * @param filePath
     * @return
     */
    public static String formatFileRelativePath(String filePath) {
        return JavaConfig.replaceFileRelativePath(JavaConfig.transformFileSeparator(filePath));
    }

    /**
     * 目录相对路径转换 (如果路径为目录，则返回路径最后拼接/)
     * @param filePath
     * @return
     */
    public static String formatDirRelativePath(String filePath) {
        return JavaConfig.appendLastFileSeparator(JavaConfig.replaceFileRelativePath(JavaConfig.transformFileSeparator(filePath)));
    }

    /**
     * 将文件路径中的分隔符统一转换为文件系统分隔符
     * @param filePath
     * @return
     */
    public static String transformFileSeparator(String filePath) {
        if (JavaConfig.FILE_SEPARATOR.equals("\\")) {
            filePath = filePath.replace("/", "\\");

            // 将多个重复的\\替换成一个
            String pattern = JavaConfig.FILE_SEPARATOR + JavaConfig.FILE_SEPARATOR + "{2,}";
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(filePath);
            while (m.find()) {
                filePath = filePath.replace(m.group(), JavaConfig.FILE_SEPARATOR);
            }

            return filePath;
        }
        else {
            //将 \ 统一替换成 /
            filePath = filePath.replaceAll("\\\\", "/");

            //将多个重复的//替换成一个
            filePath = filePath.replaceAll(JavaConfig.FILE_SEPARATOR + JavaConfig.FILE_SEPARATOR, JavaConfig.FILE_SEPARATOR);

            return filePath;
        }
    }

    /**
     * 文件相对路径处理
     * @param filePath
     * @return
     */
    public static String replaceFileRelativePath(String filePath) {
        List<String> pathList = new ArrayList<String>();
        boolean isWindows = JavaConfig.FILE_SEPARATOR.equals("\\");
        String[] paths = filePath.split(isWindows ? JavaConfig.FILE_SEPARATOR + JavaConfig.FILE_SEPARATOR : JavaConfig.FILE_SEPARATOR);
        int l = paths.length;
        for (int i = 0; i < l; i++) {
            String path = paths[i];
            if (isWindows) {
                if (i < 2) { //windows是从D:\开始的
                    pathList.add(path);
                    continue;
                }
            }
            else {
                if (i < 1) { //linux是从/开始的
                    pathList.add(path);
                    continue;
                }
            }

            if (!(path.equals(".") || path.isEmpty())) { //不处理当前目录
                if (path.equals("..")) { //返回上层目录(如果有的话)
                    int pathSize = pathList.size();
                    if (pathSize > 0) {
                        pathList.remove(pathSize - 1);
                    }
                }
                else {
                    pathList.add(path);
                }
            }
        }
        return ArrayUtil.join(pathList.toArray(new String[0]), JavaConfig.FILE_SEPARATOR);
    }

    /**
     * 文件路径最后拼接/
     * @param filePath
     * @return
     */
    public static String appendLastFileSeparator(String filePath) {
        return StringUtil.appendEndsWith(filePath, JavaConfig.FILE_SEPARATOR);
    }

    /**
     * 转换版本号为整型(大版本号*10000+小版本号*100+小版本号修订号)
     * @param version
     * @return
     */
    public static int parseVersion(String version) {
        if (StringUtil.isEmpty(version)) {
            return 0;
        }

        String[] versions = version.split("\\.");
        int length = versions.length;
        int bigVersion = 0;    //大版本号
        int smallVersion = 0;  //小版本号
        int pluginVersion = 0; //小版本号修订号
        if (length >= 3) {
            bigVersion = NumberUtil.parseInt(versions[0]);
            smallVersion = NumberUtil.parseInt(versions[1]);
            pluginVersion = NumberUtil.parseInt(versions[2]);
        }
        else if (length == 2) {
            bigVersion = NumberUtil.parseInt(versions[0]);
            smallVersion = NumberUtil.parseInt(versions[1]);
        }
        else if (length == 1) {
            bigVersion = NumberUtil.parseInt(versions[0]);
        }
        return bigVersion * 10000 + smallVersion * 100 + pluginVersion;
    }

    /**
     * 转换版本号为字符串
     * @param version
     * @return
     */
    public static String toStringVersion(int version) {
        // (版本号>=(大版本)*10000+(小版本)*100+(小版本修订版))
        int bigVersion = (int)Math.floor(version / 10000);   //大版本号
        int smallVersion = (int)Math.floor((version - bigVersion * 10000) / 100);      //小版本号
        int pluginVersion = version % 100;              //小版本号修订号
        return toStringVersion(bigVersion, smallVersion, pluginVersion);
    }

    /**
     * 转换版本号为字符串
     * @param bigVersion
     * @param smallVersion
     * @param patch
     * @return
     */
    public static String toStringVersion(int bigVersion, int smallVersion, int patch) {
        return new StringBuilder().append(bigVersion).append(".").append(smallVersion).append(".").append(patch).toString();
    }

    /**
     * 转换版本号为整型数组(0:大版本号, 1:小版本号, 2:小版本号修订号)
     * @param version
     * @return
     */
    public static int[] toNumberVersion(int version) {
        String[] versions = JavaConfig.toStringVersion(version).split("\\.");

        int[] versionArr = new int[3];
        versionArr[0] = NumberUtil.parseInt(versions[0]);
        versionArr[1] = NumberUtil.parseInt(versions[1]);
        versionArr[2] = NumberUtil.parseInt(versions[2]);
        return versionArr;
    }

    /**
     * 版本号对比
     * @param version1
     * @param version2
     * @return  1:version1较新,0:相同,-1:version1较旧
     */
    public static int compareVersion(String version1, String version2) {
        int version1Int = JavaConfig.parseVersion(version1);
        int version2Int = JavaConfig.parseVersion(version2);
        if (version1Int > version2Int) {
            return 1;
        }
        else if (version1Int < version2Int) {
            return -1;
        }
        return 0;
    }

    /**
     * 获取BASE64编解码器
     * @return
     */
    private static BASE64 getBase64() {
        return JavaConfig.getBase64(JavaConfig.getSecret());
    }
    public static BASE64 getBase64(String secret) {
        BASE64 base64 = base64Map.get(secret);
        if (base64 == null) {
            base64 = new BASE64(secret, true);
            base64Map.put(secret, base64);
        }
        return base64;
    }
    public static String BASE64Encode(String data) {
        return JavaConfig.getBase64().encode(data);
    }
    public static String BASE64Decode(String data) {
        return JavaConfig.getBase64().decode(data);
    }


    /**
     * 获取AES加解密
     * @return
     */
    private static AES getAES() {
        return JavaConfig.getAES(JavaConfig.getSecret(), JavaConfig.getSecretIv());
    }
    public static AES getAES(String secret, String secretIv) {
        String key = new StringBuilder().append(secret).append("-").append(secretIv).toString();
        AES aes = aesMap.get(key);
        if (aes == null) {
            aes = new AES(secret, secretIv);
            aesMap.put(key, aes);
        }
        return aes;
    }
    public static String AESEncrypt(String data) {
        return JavaConfig.getAES().encrypt(data);
    }
    public static String AESDecrypt(String data) {
        return JavaConfig.getAES().decrypt(data);
    }
    public static byte[] AESEncrypt(byte[] data) {
        return JavaConfig.getAES().encrypt(data);
    }
    public static byte[] AESDecrypt(byte[] data) {
        return JavaConfig.getAES().decrypt(data);
    }


    /**
     * 获取Md5加密
     * @param secret
     * @return
     */
    public static MD5 getMd5(String secret) {
        MD5 md5 = md5Map.get(secret);
        if (md5 == null) {
            md5 = new MD5(secret);
            md5Map.put(secret, md5);
        }
        return md5;
    }

    /**
     * Md5加密结果为32位
     * @param data
     * @return
     */
    public static String MD5Encrypt(String data) {
        return JavaConfig.getMd5(JavaConfig.getSecret()).encrypt(data);
    }
    /**
     * Md5加密结果为32位
     * @param data
     * @return
     */
    public static String MD5Encrypt(byte[] data) {
        return JavaConfig.getMd5(JavaConfig.getSecret()).encrypt(data);
    }

    /**
     * Md5加密结果为16位
     * @param data
     * @return
     */
    public static String MD5Encrypt16(String data) {
        return JavaConfig.getMd5(JavaConfig.getSecret()).encrypt16(data);
    }
    /**
     * Md5加密结果为16位
     * @param data
     * @return
     */
    public static String MD5Encrypt16(byte[] data) {
        return JavaConfig.getMd5(JavaConfig.getSecret()).encrypt16(data);
    }
}
