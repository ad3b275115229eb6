/*
 * Checks a parsed JSP tree, held as a DataBus, against the tag attribute table built from the
 * freeze tag library and collects one message per unknown attribute. It walks nested Recordsets
 * depth-first, wrapping each record in a new JspData and passing down a growing location string,
 * so each message names the path to the offending element. Messages are appended to the caller's
 * StringBuffer rather than thrown, so one pass reports every problem in a file.
 */
package cn.rensaza.console.txn.jsp;

import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;

import java.util.HashMap;
import java.util.Iterator;

/**
 * @description: JSP文件DataBus类型
 *
 */
public class JspData extends DataBus
{
    private static final long serialVersionUID = 200511110101002001L;

    /**
     * 构造函数
     * @param data DataBus：数据总线
     */
    public JspData(DataBus data)
    {
        this.setData(data);
    }
/**
把整个jsp 的DataBus数据通过 Hashmap 检查，返回检查结果
 检查内容为：freeze 控件的属性在属性文件中是否有定义。
@param   result  StringBuffer,返回的检查结果。
@param   tld     HashMap：  包含 jsp的属性文件 parse 后的结果。
@param   fileName  String：被检查的jsp文件名
 */
    public void validate(StringBuffer result, HashMap tld, String fileName)
    {
        validate(result,tld,fileName,"");
    }
    /**
     *
     * @param result     StringBuffer,返回的检查结果。
     * @param tld    HashMap：  包含 jsp的属性文件 parse 后的结果。
     * @param fileName   String：被检查的jsp文件名
     * @param name  String：控件名
     */
    public void validate(StringBuffer result, HashMap tld, String fileName, String name)
    {
        String s;
        HashMap tag = null;

        // Only nested calls have a name, so the top level keeps the bare file name; e.g. file
        // "/a.jsp", element "freeze:button" with property "save" gives
        // "/a.jsp/freeze:button:save".
        if (name.length() != 0)
        {
            fileName = fileName + "/"+ name;
            s = getValue("property");
            if (s != null)
                fileName = fileName + ":" + s;
        }

        // Only elements whose lowercased key starts with "freeze:" get a tag entry; all others,
        // including the root, leave tag null and their String attributes go unchecked.
        if (name.startsWith("freeze:"))
            tag = (HashMap) tld.get(name.substring(7));

        Iterator i = this.keySet().iterator();
        while (i.hasNext())
        {
            String k = (String) i.next();
            Object o = getProperty(k);
            if (o == null) continue;
            // Child elements appear as Recordsets keyed by element name; each record is checked
            // recursively with the lowercased key as its name.
            if (o instanceof Recordset)
            {
                Recordset r = (Recordset) o;
                for (int ii=0; ii < r.size(); ii++)
                {
                    JspData data = new JspData(r.get(ii));
                    data.validate(result,tld,fileName,k.toLowerCase());
                }
            }
            else if (o instanceof String)
            {
                if (tag != null)
                {
                    // The tag map holds attribute names mapped to "1", so a null lookup means the
                    // attribute is not declared for that tag.
                    if (tag.get(k) == null)
                    {
                        // p、br 不作为属性检查
                        if (k.compareToIgnoreCase("p") !=0 &&
                                k.compareToIgnoreCase("br") !=0 )
                        {
                            result.append(fileName + "没有属性：" + k + "\n");
                        }
                    }
                }
            }
        }
    }
}
