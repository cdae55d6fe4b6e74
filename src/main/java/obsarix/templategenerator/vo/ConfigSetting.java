/*
 * Reads config.xml from the given folder and fills lookup tables for type mappings and templates,
 * all inside the constructor. Each type entry is stored both in a map keyed by its from attribute
 * and in an ordered list. Each template entry gets its file text read as UTF-8, and entries are
 * grouped by their field attribute. The getters only return these structures after construction.
 */
package obsarix.templategenerator.vo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class ConfigSetting
{
	private Element _root;
	private HashMap<String, TypeVO> _typeMap;
	private HashMap<String, List<TemplateVO>> _templateMap;
	
	private List<TypeVO> _typeList;
	private List<List<TemplateVO>> _templateList;
	
	public String language;// 语言
	public String defaultPKG;// 默认包名
	
	public ConfigSetting(String folder) throws DocumentException, IOException
	{
		//读取xml文档
		SAXReader saxreader = new SAXReader();
		// 不解析外部实体
		try
		{
			// Turns off external entities and external DTD loading; if one setFeature call throws,
			// the remaining calls in the block are skipped and the parser keeps its defaults.
			saxreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxreader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
		catch(SAXException e)
		{
			// 解析器不支持这些特性时沿用默认设置
		}
		// The folder is joined by plain concatenation, so it needs a trailing separator: "cfg/"
		// gives "cfg/config.xml", while "cfg" would give "cfgconfig.xml".
		Document document = saxreader.read(folder+"config.xml");
		//获取root节点
		_root = document.getRootElement();
		// 读取类型映射配置
		_typeMap = new HashMap<String, TypeVO>();
		_typeList = new ArrayList<TypeVO>();
		// A missing type-map element makes element() return null, and this line then throws
		// NullPointerException.
		List<Element> typeMaps = _root.element("type-map").elements("type");
		for(int i=0, len=typeMaps.size(); i<len; i++)
		{
			Element typeMap = typeMaps.get(i);
			TypeVO typeVO = new TypeVO();
			typeVO.from = typeMap.attributeValue("from");
			typeVO.to = typeMap.attributeValue("to");
			typeVO.upper = typeMap.attributeValue("upper");
			typeVO.parseHandler = typeMap.attributeValue("parseHandler");
			typeVO.packHandler = typeMap.attributeValue("packHandler");
			// When two types share a from value, the map keeps the last one but the list keeps
			// both.
			_typeMap.put(typeVO.from, typeVO);
			_typeList.add(typeVO);
		}
		// 读取模板配置
		_templateMap = new HashMap<String, List<TemplateVO>>();
		_templateList = new ArrayList<List<TemplateVO>>();
		Element templatesElement = _root.element("templates");
		defaultPKG = templatesElement.attributeValue("defaultPKG");
		List<Element> templates = templatesElement.elements("template");
		for(int i=0, len=templates.size(); i<len; i++)
		{
			Element template = templates.get(i);
			TemplateVO templateVO = new TemplateVO();
			templateVO.field = template.attributeValue("field");
			templateVO.file = template.attributeValue("file");
			templateVO.saveName = template.attributeValue("saveName");
			File file = new File(folder+templateVO.file);
			BufferedReader reader = new BufferedReader(new FileReader(file, StandardCharsets.UTF_8));
			// The file length in bytes is never smaller than its UTF-8 character count, so the
			// buffer has room for the whole text.
			CharBuffer buffer = CharBuffer.allocate((int)file.length());
			reader.read(buffer);
			reader.close();
			// 只取实际读到的字符
			buffer.flip();
			templateVO.content = buffer.toString();
			// Templates with the same field share one list, and _templateList records each group
			// once, in the order its field first appears.
			List<TemplateVO> list = _templateMap.get(templateVO.field);
			if(list == null)
			{
				list = new ArrayList<TemplateVO>();
				_templateMap.put(templateVO.field, list);
				_templateList.add(list);
			}
			list.add(templateVO);
		}
	}
	/**
	 * 根据来源类型获取到类型映射
	 */
	public TypeVO getTypeVO(String from)
	{
		return _typeMap.get(from);
	}
	
	/**
	 * 获取类型映射表
	 */
	public List<TypeVO> getTypeList()
	{
		return _typeList;
	}
	
	/**
	 * 根据field来获取模板数据列表
	 */
	public List<TemplateVO> getTemplateVOs(String field)
	{
		// Returns null for a field with no templates.
		return _templateMap.get(field);
	}
	
	/**
	 * 获取所有的模板
	 */
	public List<List<TemplateVO>> getTemplateList()
	{
		return _templateList;
	}
}
