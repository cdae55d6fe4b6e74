package obsarix.templategenerator.managers;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Attribute;

import obsarix.templategenerator.vo.ConfigSetting;
import obsarix.templategenerator.vo.ForVO;
import obsarix.templategenerator.vo.MessageVO;
import obsarix.templategenerator.vo.TemplateVO;
import obsarix.templategenerator.vo.TypeVO;
import obsarix.templategenerator.vo.VariableVO;

public class TemplateManager
{
	private static TemplateManager _instance=null;
	public static TemplateManager getInstance()
	{
		if(_instance==null)
			_instance=new TemplateManager();
		return _instance;
	}
	
	private ConfigSetting _setting;
	
	public TemplateManager()
	{
	}
	
	public void startReplace(String language) throws IOException
	{
		_setting=ConfigManager.getInstance().getConfigSetting(language);
		
		List<HashMap<String,Object>> typeList=new ArrayList<HashMap<String,Object>>();
		List<HashMap<String,Object>> messageList=new ArrayList<HashMap<String,Object>>();
		
		HashMap<String,Object> domainGlobal=new HashMap<String,Object>();
		domainGlobal.put("@timestamp", new Date().getTime());
		domainGlobal.put("@defaultPKG", _setting.defaultPKG);
		
		{
			List<MessageVO> types=MessageManager.getInstance().getTypes();
			int lenI=types.size();
			for(int i=0;i<lenI;i++)
			{
				MessageVO type=types.get(i);
				HashMap<String,Object> domain=generateTypeDomain(type, domainGlobal);
				
				List<TemplateVO> templates=_setting.getTemplateVOs("type");
				if(templates!=null)
				{
					int lenJ=templates.size();
					for(int j=0;j<lenJ;j++)
					{
						TemplateVO tpl=templates.get(j);
						replaceOne(tpl, domain);
					}
				}
				
				typeList.add(domain);
			}
		}
		
		{
			List<MessageVO> messages=MessageManager.getInstance().getMessages();
			int lenI=messages.size();
			for(int i=0;i<lenI;i++)
			{
				MessageVO message=messages.get(i);
				HashMap<String,Object> domain=generateMessageDomain(message, domainGlobal);
				
				List<TemplateVO> templates=_setting.getTemplateVOs("message");
				if(templates!=null)
				{
					int lenJ=templates.size();
					for(int j=0;j<lenJ;j++)
					{
						TemplateVO tpl=templates.get(j);
						replaceOne(tpl, domain);
					}
				}
				
				messageList.add(domain);
			}
		}
		
		domainGlobal.put("@types", typeList);
		domainGlobal.put("@messages", messageList);
		
		List<TemplateVO> templatesGlobal=_setting.getTemplateVOs("global");
		if(templatesGlobal!=null)
		{
			int lenI=templatesGlobal.size();
			for(int i=0;i<lenI;i++)
			{
				TemplateVO tpl=templatesGlobal.get(i);
				replaceOne(tpl, domainGlobal);
			}
		}
		
		_setting=null;
	}
	
	private HashMap<String,Object> generateTypeDomain(MessageVO type,HashMap<String,Object> domainGlobal)
	{
		String pkg=type.pkg;
		if(pkg!=null&&!pkg.isEmpty())
			pkg=_setting.defaultPKG+"."+type.pkg;
		
		HashMap<String,Object> domain=new HashMap<String,Object>();
		for(int i=0;i<type.attrs.size();i++)
		{
			Attribute attr=type.attrs.get(i);
			String attrName=attr.getName();
			if(attrName!=null&&!attrName.isEmpty())
				domain.put("@"+attrName, attr.getValue());
		}
		domain.put("@name", type.name);
		domain.put("@pkg", pkg);
		domain.put("@hasPKG", pkg!=null&&!pkg.isEmpty());
		domain.put("@comment", type.comment);
		domain.put("@hash", type.hash);
		domain.put("@global", domainGlobal);
		
		List<HashMap<String,Object>> variables=new ArrayList<HashMap<String,Object>>();
		int lenJ=type.variables.size();
		for(int j=0;j<lenJ;j++)
		{
			VariableVO variableVO=type.variables.get(j);
			HashMap<String,Object> varDomain=generateVariableDomain(variableVO, domainGlobal);
			variables.add(varDomain);
			domain.put(variableVO.name, varDomain);
		}
		domain.put("@variables", variables);
		
		return domain;
	}
	
	private HashMap<String,Object> generateMessageDomain(MessageVO message,HashMap<String,Object> domainGlobal)
	{
		String pkg=message.pkg;
		if(pkg!=null&&!pkg.isEmpty())
			pkg=_setting.defaultPKG+"."+message.pkg;
		
		HashMap<String,Object> domain=new HashMap<String,Object>();
		for(int i=0;i<message.attrs.size();i++)
		{
			Attribute attr=message.attrs.get(i);
			String attrName=attr.getName();
			if(attrName!=null&&!attrName.isEmpty())
				domain.put("@"+attrName, attr.getValue());
		}
		domain.put("@name", message.name);
		domain.put("@pkg", pkg);
		domain.put("@hasPKG", pkg!=null&&!pkg.isEmpty());
		domain.put("@comment", message.comment);
		domain.put("@hash", message.hash);
		domain.put("@url", message.url);
		domain.put("@global", domainGlobal);
		
		MessageVO responseType=MessageManager.getInstance().getTypeByName(message.responseType);
		domain.put("@responseType", generateTypeDomain(responseType, domainGlobal));
		
		List<HashMap<String,Object>> variables=new ArrayList<HashMap<String,Object>>();
		int lenJ=message.variables.size();
		for(int j=0;j<lenJ;j++)
		{
			VariableVO variableVO=message.variables.get(j);
			HashMap<String,Object> varDomain=generateVariableDomain(variableVO, domainGlobal);
			variables.add(varDomain);
			domain.put(variableVO.name, varDomain);
		}
		domain.put("@variables", variables);
		
		return domain;
	}
	
	private HashMap<String,Object> generateVariableDomain(VariableVO variable,HashMap<String,Object> domainGlobal)
	{
		HashMap<String,Object> domain=new HashMap<String,Object>();
		domain.put("@name", variable.name);
		domain.put("@type", parseType(variable.type, false));
		domain.put("@typeUpper", parseType(variable.type, true));
		domain.put("@isMap", variable.keyType!=null);
		domain.put("@keyType", parseType(variable.keyType, false));
		domain.put("@keyTypeUpper", parseType(variable.keyType, true));
		domain.put("@isArray", variable.isArray);
		domain.put("@comment", variable.comment);
		domain.put("@hash", variable.hash);
		domain.put("@isBasicType", false);
		domain.put("@isCustomType", false);
		domain.put("@isEnum", false);
		domain.put("@isString", false);
		domain.put("@pkg", "");
		domain.put("@hasPKG", false);
		domain.put("@global", domainGlobal);
		
		switch(variable.type)
		{
			case "byte":
			case "short":
			case "int":
			case "long":
			case "float":
			case "double":
			case "boolean":
				domain.put("@isBasicType", true);
				break;
			case "String":
				domain.put("@isBasicType", true);
				domain.put("@isString", true);
				break;
			case "enum":
				domain.put("@isBasicType", true);
				domain.put("@isEnum", true);
				break;
			default:
				if(MessageManager.getInstance().isType(variable.type))
				{
					MessageVO customType=MessageManager.getInstance().getTypeByName(variable.type);
					String pkg=customType.pkg;
					if(pkg!=null&&!pkg.isEmpty())
						pkg=_setting.defaultPKG+"."+customType.pkg;
					domain.put("@pkg", pkg);
					domain.put("@hasPKG", pkg!=null&&!pkg.isEmpty());
				}
				else
				{
					MessageVO customType=MessageManager.getInstance().getMessageByName(variable.type);
					String pkg=customType.pkg;
					if(pkg!=null&&!pkg.isEmpty())
						pkg=_setting.defaultPKG+"."+customType.pkg;
					domain.put("@pkg", pkg);
					domain.put("@hasPKG", pkg!=null&&!pkg.isEmpty());
				}
				domain.put("@isCustomType", true);
				break;
		}
		
		return domain;
	}
	
	private void replaceOne(TemplateVO tpl,HashMap<String,Object> domain) throws IOException
	{
		String content=doReplaceOne(tpl.content, domain);
		
		String pkg=(String) domain.get("@pkg");
		if(pkg==null)
			pkg=_setting.defaultPKG;
		
		String url="output/"+_setting.language+"/"+pkg.replaceAll("\\.", "/")+"/"+replaceVariables(tpl.saveName, domain);
		File file=new File(url);
		
		File parent=file.getParentFile();
		if(!parent.exists())
			parent.mkdirs();
		
		if(!file.exists())
			file.createNewFile();
		
		FileWriter fileWriter=new FileWriter(file, StandardCharsets.UTF_8);
		BufferedWriter bufferedWriter=new BufferedWriter(fileWriter);
		bufferedWriter.write(content);
		bufferedWriter.close();
		fileWriter.close();
		
		System.out.println("Generate File: "+url);
	}
	
	private String doReplaceOne(String content,HashMap<String,Object> domain)
	{
		content=replaceFor(content, domain);
		content=replaceIfElse(content, domain);
		content=replaceVariables(content, domain);
		
		content=content.replaceAll("[\\u0000]+", "");
		
		return content;
	}
	
	private String replaceFor(String content,HashMap<String,Object> domain)
	{
		ForVO forVO;
		while((forVO=getForVO(content))!=null)
		{
			Object value=getValue(forVO.namePar, domain);
			if(!(value instanceof List<?>))
				throw new Error("for循环中找不到变量："+forVO.namePar);
			@SuppressWarnings("unchecked")
			List<HashMap<String,Object>> list=(List<HashMap<String, Object>>) value;
			
			String tempContent="";
			int lenI=list.size();
			for(int i=0;i<lenI;i++)
			{
				HashMap<String,Object> subDomain=list.get(i);
				HashMap<String,Object> tempDomain=(HashMap<String, Object>) domain.clone();
				tempDomain.put(forVO.nameSub, subDomain);
				
				tempContent+=doReplaceOne(forVO.content, tempDomain);
			}
			
			content=content.substring(0, forVO.startIndex)+tempContent+content.substring(forVO.endIndex);
		}
		return content;
	}
	
	private ForVO getForVO(String content)
	{
		final String reg="\\$\\[for \\$\\{([a-zA-Z0-9_\\.\\@]+)\\} in \\$\\{([a-zA-Z0-9_\\.\\@]+)\\}\\]([\\w\\W]*?)\\$\\[end for\\]";// $[for ${u} in ${users}]${u.name}$[end for]
		Pattern pat=Pattern.compile(reg);
		Matcher mat=pat.matcher(content);
		if(!mat.find())
			return null;// 此时，content中不含$[for语句块了
		
		if(content.indexOf("$[end for]")<mat.start())
			return null;// 此时，content中的第一个end for在mat.start()之前，说明for语句块错误
		
		ForVO forVO=new ForVO();
		forVO.nameSub=mat.group(1);
		forVO.namePar=mat.group(2);
		forVO.startIndex=mat.start();
		forVO.contentStartIndex=mat.start(3);
		
		ForVO subForVO=this.getForVO(content.substring(forVO.contentStartIndex));// 此时，subForVO是子字符串中的第一个for语句块
		if(subForVO==null)// 此时，for语句块内不含子for语句块，所以可以直接取到end for
		{
			forVO.content=mat.group(3);
			forVO.endIndex=mat.end();
			forVO.contentEndIndex=mat.end(3);
		}
		else// 此时，content中有子for语句块，截取后获取到的subForVO是基于content.substring(mat.start(3))的，需要+forVO.contentStartIndex才是在content中
		{
			int index=forVO.contentStartIndex+subForVO.endIndex;
			while((subForVO=this.getForVO(content.substring(index)))!=null)// 此时，子for语句块之后可能还有并列的子for语句块，逐个跳过
				index+=subForVO.endIndex;
			forVO.contentEndIndex=content.indexOf("$[end for]", index);// 此时，content中拥有子for语句块，所以要找到所有子for语句块之后对应的那个end for
			forVO.endIndex=forVO.contentEndIndex+10;// $[end for]的长度为10
			forVO.content=content.substring(forVO.contentStartIndex, forVO.contentEndIndex);
		}
		
		return forVO;
	}
	
	private String replaceIfElse(String content,HashMap<String,Object> domain)
	{
		String regIf="\\$\\[if \\$\\{([a-zA-Z0-9_\\.\\@]+)\\}\\]([\\w\\W]*?)(\\$\\[else if \\$\\{([a-zA-Z0-9_\\.\\@]+)\\}\\]([\\w\\W]*?))*(\\$\\[else\\]([\\w\\W]*?))?\\$\\[end if\\]";
		Pattern patIf=Pattern.compile(regIf);
		Matcher matIf=patIf.matcher(content);
		while(matIf.find())
		{
			int startIndex=matIf.start();
			int endIndex=matIf.end();
			String subContent=content.substring(startIndex, endIndex);
			
			int subIfIndex=subContent.substring(1).indexOf("$[if ")+1;// 截取这个子字符串，从索引1开始，为了防止最前边的$[if语句就是这个字符串自己的，所以排除掉
			if(subIfIndex>0)
			{
				content=content.substring(0, startIndex+subIfIndex)+replaceIfElse(content.substring(startIndex+subIfIndex), domain);
				matIf=patIf.matcher(content);
				if(matIf.find())
				{
					startIndex=matIf.start();
					endIndex=matIf.end();
					subContent=content.substring(startIndex, endIndex);
				}
				else
					return content;
			}
			
			List<JudgeVO> judgeList=new ArrayList<JudgeVO>();
			String contentElse=null;
			// \$\[if \$\{([a-zA-Z0-9_\.\@]+)\}\]([\w\W]*?)(\$\[else if \$\{([a-zA-Z0-9_\.\@]+)\}\]([\w\W]*?))*(\$\[else\]([\w\W]*?))?\$\[end if\]
			String nameIf=matIf.group(1);
			String contentIf=matIf.group(2);
			//matIf.group(3)	为重复的$[else if子句中的最后一个，不使用
			//matIf.group(4)	为重复的else if括号里面的东西，不使用
			//matIf.group(5)	为重复的$[else if子句内容，不使用
			contentElse=matIf.group(7);// 此时就是检测$[else语句后边的内容了
			judgeList.add(new JudgeVO(nameIf, contentIf));// 加入if语句
			
			// $[else if条件$[else条件$[end if
			String regElseIf="\\$\\[else if \\$\\{([a-zA-Z0-9_\\.\\@]+)\\}\\]([\\w\\W]*?)((\\$\\[else\\])|(\\$\\[end i))";
			Pattern patElseIf=Pattern.compile(regElseIf);
			Matcher matElseIf=patElseIf.matcher(subContent);// 这里用substring过的subContent是因为substring的时候，这个regElseIf才能保证不会匹配到别的if语句块
			for(int start=0;matElseIf.find(start);start=matElseIf.end()-7)// $[else if的匹配串一定会以$[else]或$[end i结尾（长度都为7），所以end()要-7回到结尾部分的开头，才能继续匹配下一个$[else if
			{
				String nameElseIf=matElseIf.group(1);
				String contentElseIf=matElseIf.group(2);
				//matElseIf.group(3)为子句末尾，可能是$[else]或$[end i，不使用
				judgeList.add(new JudgeVO(nameElseIf, contentElseIf));
			}
			if(contentElse!=null)
				judgeList.add(new JudgeVO("",contentElse));
			
			boolean hasReplaced=false;
			int lenI=judgeList.size();
			for(int i=0;i<lenI;i++)
			{
				JudgeVO judgeVO=judgeList.get(i);
				if(judgeVO.name=="")
				{
					content=content.substring(0, startIndex)+judgeVO.content+content.substring(endIndex);
					hasReplaced=true;
					break;
				}
				
				Object result=getValue(judgeVO.name, domain);
				
				if((result instanceof Boolean&&(Boolean) result))
				{
					content=content.substring(0, startIndex)+judgeVO.content+content.substring(endIndex);
					hasReplaced=true;
					break;
				}
				else
				{
					if("true".equals(result))
					{
						content=content.substring(0, startIndex)+judgeVO.content+content.substring(endIndex);
						hasReplaced=true;
						break;
					}
				}
			}
			
			if(!hasReplaced)
				content=content.substring(0, startIndex)+content.substring(endIndex);
			
			// content已改变，从头重新匹配
			matIf=patIf.matcher(content);
		}
		
		return content;
	}
	
	private String replaceVariables(String content,HashMap<String,Object> domain)
	{
		String reg="\\$\\{([a-zA-Z0-9_\\.\\@]+)\\}";
		Pattern pat=Pattern.compile(reg);
		Matcher mat=pat.matcher(content);
		HashMap<String,String> varMap=new HashMap<String,String>();
		while(mat.find())
		{
			String name=mat.group(1);
			if(varMap.containsKey(name))
				continue;
			
			Object result=getValue(name, domain);
			if(result instanceof String||result instanceof Long||result instanceof Boolean)
				varMap.put(name, result.toString());
			else if(result==null)
				varMap.put(name, "");
		}
		
		Iterator<Map.Entry<String,String>> iterator=varMap.entrySet().iterator();
		while(iterator.hasNext())
		{
			Map.Entry<String,String> entry=iterator.next();
			String name=entry.getKey();
			String value=entry.getValue();
			content=content.replaceAll("\\$\\{"+Pattern.quote(name)+"\\}", Matcher.quoteReplacement(value));
		}
		
		return content;
	}
	
	/** 按a.b形式逐层取出domain中的值 */
	private Object getValue(String name,HashMap<String,Object> domain)
	{
		String[] names=name.split("\\.");
		HashMap<String,Object> tempDomain=domain;
		Object result=null;
		int lenI=names.length;
		for(int i=0;i<lenI;i++)
		{
			result=tempDomain.get(names[i]);
			if(result!=null&&result instanceof HashMap<?,?>)
				tempDomain=(HashMap<String, Object>)result;
			else
				break;
		}
		return result;
	}
	
	private String parseType(String type,boolean upper)
	{
		TypeVO typeVO=_setting.getTypeVO(type);
		if(typeVO==null)
			return type;
		else
			return upper?typeVO.upper:typeVO.to;
	}
	
	public class JudgeVO
	{
		public String name;
		public String content;
		
		public JudgeVO(String name,String content)
		{
			this.name=name;
			this.content=content;
		}
	}
}
