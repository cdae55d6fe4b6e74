package obsarix.templategenerator.vo;

import java.util.List;

import org.dom4j.Attribute;

public class MessageVO 
{
	/**
	 * Holds dom4j attributes directly, tying this type to dom4j.
	 */
	public List<Attribute> attrs;//属性
	public String name;//名字
	public String pkg;//包指路径
	public String comment;//注释
	public String hash;//名称哈希
	public List<VariableVO> variables;//变量
	public String responseType;//是请求协议还是反馈协议
	public String url;//地址
}
