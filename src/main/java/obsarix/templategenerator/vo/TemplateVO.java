package obsarix.templategenerator.vo;

/** 模版数据类*/
public class TemplateVO
{
	// 模版描述
	public String field;
	// 模版文件
	public String file;
	// 保存名字规则
	public String saveName;
	// 模版内容
	public String content;
}
