package com.yy.database.struct;

import java.util.ArrayList;
import java.util.List;

public class AppSourceStruct
{
    private SourceStruct sourceProp;
    private List<ConnStruct> connList = new ArrayList<>();
    
    public SourceStruct getSourceProp()
    {
        return sourceProp;
    }
    public void setSourceProp(SourceStruct sourceProp)
    {
        this.sourceProp = sourceProp;
    }
    public List<ConnStruct> getConnList()
    {
        return connList;
    }
    public void setConnList(List<ConnStruct> connList)
    {
        this.connList = connList;
    }
}
