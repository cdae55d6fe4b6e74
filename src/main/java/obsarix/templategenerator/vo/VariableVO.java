package obsarix.templategenerator.vo;

public class VariableVO
{
	//变量类型
	public String type;
	//变量名称
	public String name;
	//数组类型
	public String keyType;
	//是否是数组
	public boolean isArray;
	//注释
	public String comment;
	// 名字的哈希串
	public String hash;
}
