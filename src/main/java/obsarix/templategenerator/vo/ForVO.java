/*
 * Plain data holder for a for statement: two names, its content and four indexes.
 */
package obsarix.templategenerator.vo;

/**执行for语句的结构。*/
public class ForVO
{
	public String nameSub;
	public String namePar;
	public String content;
	public int startIndex;
	public int endIndex;
	public int contentStartIndex;
	public int contentEndIndex;
}
