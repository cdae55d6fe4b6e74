package obsarix.templategenerator.vo;

/**类型映射*/
public class TypeVO
{
	// 来源类型
	public String from;
	// 字符串化（text）成语句
	public String to;
	// 字符串类型首字母大写
	public String upper;
	// 数据处理句柄
	public String parseHandler;
	// 数据导出处理句柄
	public String packHandler;
	
}
