/*
 * Base for XML converters: subclasses implement parse, from bytes to an object, and create, from
 * an object to a string, and share getString.
 */
package com.belverel.preschool.utils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 解析xml文件操作的抽象类
 * 
 */
public abstract class ClsXml
{
    //xml解析
    public   abstract Object parse( byte[] response )    throws XmlPullParserException,IOException;
    
    //XML文件创建
    public   abstract String create( Object object );
    
    /**
     * 判空
     * */
    public  String getString( String value )
    {
        // Both null and the literal text "null" come back as an empty string.
        if( value == null || "null".equals( value ) )
            return "";
        return value;
    }
}
