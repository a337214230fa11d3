package com.yy.database;

import com.yy.log.Logger;
import com.yy.util.MapValue;
import com.yy.util.TemplateUtil;
import com.yy.web.config.WebConfig;

import java.io.File;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;

public class DatabaseSql {

	private static Map<String, String> sqls = null;
	private static String sqlFile;

	public boolean init(String sqlFile) {
		boolean result = false;
		try {
			if (sqlFile == null || sqlFile.isEmpty()) {
				sqlFile = WebConfig.getWebInfPath() + "database-sql.xml";
			}
			DatabaseSql.sqlFile = sqlFile;
			sqls = DatabaseSql.read();
			if (sqls != null && sqls.size() != 0) {
				result = true;
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return result;
	}
	
	/**
	 * 读取Sql缓存
	 * @return 配置对象
	 */
	public static Map<String,String> read(){
		if(sqls == null){
			sqls = DatabaseSql.read(new File(sqlFile));
		}
		return sqls;
	}
	
	/**
	 * 读取Sql文件
	 * @return 配置对象
	 */
	public static Map<String,String> read(File file){
		Map<String,String> sqls = new HashMap<String,String>();
		try {
			if(file.exists()) {
				SAXReader xmlReader = new SAXReader();
				// 不解析外部实体
				xmlReader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
				Document document = xmlReader.read(file);
				if(document != null){
					Node ns =  document.getRootElement().selectSingleNode("namespace");
					String nameSpace = "";
					if(ns != null){
						nameSpace = ns.getStringValue().trim()+".";
					}
					List<Element> list = document.getRootElement().elements("sql");
					if(list != null){
						for(Element sql : list){
							sqls.put(nameSpace+sql.attributeValue("id"), sql.getStringValue().trim());
						}
						return sqls;
					}
				}
			}
		}catch (DocumentException e) { 
			Logger.printStackTrace(e);
		}
		return sqls;
	}
	
	/**
	 * 把模板渲染为业务语句
	 * @param content 模板内容
	 * @param model 参数对象
	 * @return 渲染好的语句
	 */
	public static String renderTemplate(String content,MapValue model){
		return TemplateUtil.velocity(content, model);
	}
	
	/**
	 * 根据id获取SQL,并转换成指定格式的语句
	 * @param id SQL的ID
	 * @param model 参数对象
	 * @return 渲染好的语句
	 */
	public static String getSql(String id, MapValue model) {
		Map<String, String> sqls;
		if (WebConfig.isDevMode()) {
			sqls = DatabaseSql.read(new File(sqlFile));
		} else {
			sqls = DatabaseSql.read();
		}
		
		String template = sqls.get(id);
		return DatabaseSql.renderTemplate(template, model);
	}
}
