/*
 * Builds a per-language map of ConfigSetting objects by scanning each subdirectory of root/configs
 * and keying each setting by that subdirectory's name, while plain files are skipped. getInstance
 * lazily creates one shared manager. initialize must run before getConfigSetting, which returns
 * null for an unknown language.
 */
package obsarix.templategenerator.managers;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.dom4j.DocumentException;

import obsarix.templategenerator.vo.ConfigSetting;

public class ConfigManager
{
    private static ConfigManager _instance = null;

    public static ConfigManager getInstance()
    {
        if(_instance == null)
        {
            _instance = new ConfigManager();
        }

        return _instance;
    }

    private HashMap<String, ConfigSetting> _settingMap;

    public void initialize(String root) throws DocumentException, IOException
    {
        _settingMap = new HashMap<>();

        File dir = new File(root + "/configs/");
        File[] files = dir.listFiles();
        // 遍历所有文件夹
        for(File file : files)
        {
            if(file.isDirectory())
            {
                // 只有文件夹才做解析，生成配置对象
                String language = file.getName();
                // The folder path ends with a slash, so root "/app" and folder "java" give
                // "/app/configs/java/".
                ConfigSetting setting = new ConfigSetting(root + "/configs/" + language + "/");
                setting.language = language;

                _settingMap.put(language, setting);
            }
        }
    }

    public ConfigSetting getConfigSetting(String name)
    {
        return _settingMap.get(name);
    }
}
