package com.yy.web.db;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.yy.web.request.annotation.ApiClass;
import com.yy.web.request.annotation.ApiRESTful;
import com.yy.web.response.RESTfulApiResponsor;

/**
 * RESTful table book: GET/POST /api/db/book, GET/PUT/DELETE /api/db/book/{id}, GET /api/db/book/all
 */
@ApiClass(path = "db/book", RESTful = @ApiRESTful(dbSource = "yiyuen", table = "book"))
public class BookApi extends RESTfulApiResponsor<Book, Book>
{
    public BookApi(HttpServletRequest request, HttpServletResponse response)
    {
        super(request, response);
    }
}
