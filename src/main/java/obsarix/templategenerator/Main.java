/*
 * Initializes the configuration and message managers from the root directory given as the first
 * argument, then runs template replacement once for each language argument that follows it.
 */
package obsarix.templategenerator;

import java.io.IOException;

import org.dom4j.DocumentException;

import obsarix.templategenerator.managers.ConfigManager;
import obsarix.templategenerator.managers.MessageManager;
import obsarix.templategenerator.managers.TemplateManager;

/** 入口：读取配置和消息，再为每种语言生成文件。*/
public class Main
{
	public static void main(String[] args) throws DocumentException, IOException
	{
		// A root and at least one language are required, so with fewer arguments it prints usage
		// and exits with status 1.
		if(args.length<2)
		{
			System.err.println("usage: Main <root> <language> [<language> ...]");
			System.exit(1);
		}
		ConfigManager.getInstance().initialize(args[0]);
		MessageManager.getInstance().initialize(args[0]);
		for(int i=1;i<args.length;i++)
			TemplateManager.getInstance().startReplace(args[i]);
	}
}
