/*
 * Loads XML definitions from every file under root/messages, recursing into subfolders, and turns
 * each child of a file's types element and messages element into a MessageVO with a list of
 * VariableVO fields. Results are cached twice: lists keep parse order and name-keyed maps serve
 * lookups. initialize must be called first and resets all four collections. Type names must be
 * unique across all files or an Error is thrown. Name lookups throw Error when nothing matches,
 * while isType just returns false.
 */
package obsarix.templategenerator.managers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import obsarix.templategenerator.vo.MessageVO;
import obsarix.templategenerator.vo.VariableVO;

public class MessageManager
{
    private static MessageManager _instance=null;
    public static MessageManager getInstance(){
        if(_instance==null){
            _instance=new MessageManager();
        }

        return _instance;
    }

    /**
     * Filled only by parseChildren: the list keeps types in parse order and the map indexes the
     * same objects by name.
     */
    private List<MessageVO> _types;
    private HashMap<String, MessageVO> _typeMap;
    public List<MessageVO> getTypes(){return _types;}
    /**
     * Answers true only for a name loaded as a type; unlike getTypeByName it never throws for an
     * unknown name.
     */
    public boolean isType(String name){
        if(_typeMap.get(name)!=null){
            return true;
        }
        else{
            return false;
        }
    }
    public MessageVO getTypeByName(String name){
        MessageVO type=_typeMap.get(name);
        if(type==null){
            throw new Error("\u6ca1\u6709\u627e\u5230\u540d\u4e3a\"" + name + "\"\u7684\u7c7b\u578b\u3002");
        }
        else{
            return type;
        }
    }

    /**
     * Same list-plus-map pairing as for types, but for the entries under each file's messages
     * element.
     */
    private List<MessageVO> _messages;
    private HashMap<String,MessageVO> _messageMap;
    public List<MessageVO> getMessages(){return _messages;}
    /**
     * Signals a missing name with an Error rather than a checked exception, so callers cannot
     * recover through ordinary catch blocks for Exception.
     */
    public MessageVO getMessageByName(String name){
        MessageVO message=_messageMap.get(name);
        if(message==null){
            throw new Error("没有找到名为\"" + name + "\"的消息。");
        }
        else{
            return message;
        }
    }

    /**
     * 读取指定路径下的所有消息文档并解析成数据结构缓存
     * @param root 根路径
     */
    public void initialize(String root)throws DocumentException
    {
        // Fresh collections mean calling initialize again replaces earlier data instead of merging
        // with it.
        _types=new ArrayList<MessageVO>();
        _typeMap=new HashMap<>();
        _messages=new ArrayList<MessageVO>();
        _messageMap=new HashMap<>();
        parseChildren(root+"/messages");
    }
    /**
     * Walks the folder depth-first and parses every non-directory file as XML whatever its
     * extension; each root element needs both a types and a messages child.
     */
    private void parseChildren(String folder)throws DocumentException
    {
        File dir=new File(folder);
        File files[]= dir.listFiles();
        int fileCount=files.length;
        for(int i=0;i<fileCount;i++){
            File file=files[i];
            if(file.isDirectory()){
                // 如果是文件夹，需要递归
                parseChildren(file.getPath());
            }
            else{
                SAXReader reader=new SAXReader();
                // Any XML parse failure propagates as DocumentException and stops loading the
                // remaining files.
                Document doc=reader.read(file);
                Element root=doc.getRootElement();

                // 首先解析类型
                List<Element> types=root.element("types").elements();
                int typeCount=types.size();
                for(int j=0;j<typeCount;j++) {
                    Element type = types.get(j);
                    MessageVO typeVO = new MessageVO();

                    // 获取类名、包名、注释、哈希和属性变量的数组
                    typeVO.name = type.attributeValue("name");
                    typeVO.pkg = type.attributeValue("pkg");
                    typeVO.comment = type.attributeValue("comment");
                    typeVO.hash = type.attributeValue("hash");
                    typeVO.variables = new ArrayList<>();

                    // The loop below drops every attribute whose name matches a public MessageVO
                    // field, keeping only extra attributes. For example, with name, pkg and a
                    // custom x, attrs ends up holding just x, provided name and pkg are public
                    // fields. It runs backwards so removing index k never shifts entries not yet
                    // checked.
                    typeVO.attrs=type.attributes();
                    int attrCount=typeVO.attrs.size();
                    for(int k=attrCount-1;k>=0;k--){
                        Attribute attr=typeVO.attrs.get(k);
                        String attrName=attr.getName();
                        try{
                            // getField throws NoSuchFieldException when no public field has this
                            // name; the empty catch then leaves the attribute in attrs.
                            MessageVO.class.getField(attrName);
                            // 这个字段存在，要从attrs中把这个字段删除
                            typeVO.attrs.remove(k);
                        }catch(NoSuchFieldException e){}
                    }

                    // 获得类型里面的所有属性变量
                    List<Element> vars = type.elements("var");
                    int varCount=vars.size();
                    for(int k=0;k<varCount;k++){
                        Element var=vars.get(k);
                        VariableVO variableVO=new VariableVO();
                        variableVO.name=var.attributeValue("name");

                        // 下面判断是否是数组或是Map
                        String varType=var.attributeValue("type");
                        // Both name and type are required and must be non-empty; otherwise loading
                        // aborts with an Error showing the offending var.
                        if("".equals(varType)  || varType  == null || "".equals(variableVO.name) || variableVO.name == null){
                            throw new Error("错误的类型格式:" + "<var name=\"" + variableVO.name + "\" type=\"" + varType + "\">");
                        }

                        // A type is written as an optional key type and slash, then the value
                        // type, then an optional [] suffix. "string/int[]" gives keyType "string",
                        // type "int", isArray true; "Item" gives type "Item", isArray false,
                        // keyType untouched.
                        int slashIndex=varType.indexOf("/");
                        if(-1!=slashIndex){
                            // 是Map,类型以包含上一次判断
                            variableVO.keyType=varType.substring(0,slashIndex);
                            varType=varType.substring(slashIndex+1);
                        }
                        // The length check above 2 means a bare "[]" is kept as the type itself,
                        // not read as an array.
                        if(varType.length()>2&&varType.substring(varType.length()-2).equals("[]")){
                            // 是数组
                            variableVO.type=varType.substring(0,varType.length()-2);
                            variableVO.isArray=true;
                        }
                        else{
                            variableVO.type=varType;
                            variableVO.isArray=false;
                        }

                        variableVO.comment=var.attributeValue("comment");
                        variableVO.hash=var.attributeValue("hash");

                        typeVO.variables.add(variableVO);
                    }

                    _types.add(typeVO);
                    // The map holds types from every file parsed so far, so this check enforces
                    // unique names across the whole messages tree.
                    if(_typeMap.get(typeVO.name)!=null){
                        throw new Error("重复指定类型:" + typeVO.name);
                    }else {
                        _typeMap.put(typeVO.name, typeVO);
                    }
                }

                // 继续解析消息
                List<Element> messages=root.element("messages").elements();
                int messageCount=messages.size();
                for(int j=0;j<messageCount;j++){
                    Element message=messages.get(j);
                    MessageVO messageVO=new MessageVO();

                    messageVO.name=message.attributeValue("name");
                    messageVO.pkg=message.attributeValue("pkg");
                    messageVO.comment=message.attributeValue("comment");
                    messageVO.hash=message.attributeValue("hash");
                    messageVO.responseType=message.attributeValue("responseType");
                    messageVO.url=message.attributeValue("url");
                    messageVO.variables=new ArrayList<>();

                    // Filters attributes exactly like the type loop, still checking against
                    // MessageVO fields.
                    messageVO.attrs=message.attributes();
                    int attrCount=messageVO.attrs.size();
                    for(int k=attrCount-1;k>=0;k--){
                        Attribute attr=messageVO.attrs.get(k);
                        String attrName=attr.getName();
                        try{
                            MessageVO.class.getField(attrName);
                            // 这个字段存在，要从attrs中把这个字段删除
                            messageVO.attrs.remove(k);
                        }catch(NoSuchFieldException e){}
                    }

                    // Uses the same var rules and type syntax as types; only the error text
                    // differs.
                    List<Element> vars=message.elements("var");
                    int varCount=vars.size();
                    for(int k=0;k<varCount;k++){
                        Element var=vars.get(k);
                        VariableVO variableVO=new VariableVO();

                        variableVO.name=var.attributeValue("name");

                        // 下面判断是否是数组或是Map
                        String varType=var.attributeValue("type");
                        if("".equals(varType)||varType==null||"".equals(variableVO.name)||variableVO.name==null){
                            throw new Error("错误的请求格式:"+"<var name=\""+variableVO.name+"\" type=\""+varType+"\">");
                        }

                        int slashIndex=varType.indexOf("/");
                        if(-1!=slashIndex){
                            // 是Map,类型以包含上一次判断
                            variableVO.keyType=varType.substring(0,slashIndex);
                            varType=varType.substring(slashIndex+1);
                        }
                        if(varType.length()>2&&varType.substring(varType.length()-2).equals("[]")){
                            // 是数组
                            variableVO.type=varType.substring(0,varType.length()-2);
                            variableVO.isArray=true;
                        }
                        else{
                            variableVO.type=varType;
                            variableVO.isArray=false;
                        }

                        variableVO.comment=var.attributeValue("comment");
                        variableVO.hash=var.attributeValue("hash");

                        messageVO.variables.add(variableVO);
                    }

                    _messages.add(messageVO);
                    // No duplicate check here: a later message with the same name replaces the
                    // earlier one in the map, while both stay in the list.
                    _messageMap.put(messageVO.name,messageVO);
                }
            }
        }
    }
}
