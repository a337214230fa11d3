package com.yy.web.request.handler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.yy.util.MapValue;
import com.yy.web.request.pagadata.PageDataAbstract;

/**
 * Page data of the test pages under page/pagetest, listed in WEB-INF/pageData/pagetest.xml.
 */
public class SamplePageData extends PageDataAbstract
{
    public SamplePageData(HttpServletRequest request, HttpServletResponse response)
    {
        super(request, response);
    }

    @Override
    public MapValue addData()
    {
        MapValue data = new MapValue();
        data.put("pageNote", "noted");
        return data;
    }
}
