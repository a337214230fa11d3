package com.yy.web.db;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.yy.web.request.annotation.ApiClass;
import com.yy.web.request.annotation.ApiRESTful;
import com.yy.web.response.Responsor;

/**
 * RESTful table db_note on a plain Responsor, its key made by genKey
 */
@ApiClass(path = "db/note", restful = true, RESTful = @ApiRESTful(dbSource = "yiyuen", table = "db_note", genKey = true, dataStruct = Note.class))
public class NoteApi extends Responsor
{
    public NoteApi(HttpServletRequest request, HttpServletResponse response)
    {
        super(request, response);
    }
}
