/*
 * Builds the documentation entry for one transaction step method and keeps the editable parts of
 * that entry in a form that can be saved and reloaded. The step constructor reads an action and
 * step definition, works out the class the step calls and a default flow text, and records the
 * action as the first reference. The DataBus constructor and mergeSetting read back the attributes
 * that createSetting writes, so saved edits can replace the generated text. getDocument then
 * renders an HTML fragment with sections a) to h), using the Struts form definition for the input
 * and output parameter tables. Later addReference calls add more actions to section g.
 */
package cn.rensaza.console.doc.project.txn;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.xml.XmlUtil;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.dao.iface.DaoTable;
import cn.rensaza.common.dao.impl.TableFactory;
import cn.rensaza.common.proxy.config.ParamValues;
import cn.rensaza.common.proxy.config.StepDefine;
import cn.rensaza.common.web.config.ActionDefine;
import cn.rensaza.common.web.config.FormDefine;
import cn.rensaza.common.web.config.FormProperty;
import cn.rensaza.common.web.config.StrutsConfig;

import org.apache.log4j.Logger;

public class TxnMethodDefine
{
    /**
     * Shared by all instances because it is static.
     */
    protected static final Logger log = TxnLogger.getLogger( TxnMethodDefine.class.getName());

    private String txnCode        = null;

    /**
     * Comes only from the step given to the first constructor; later addReference calls do not
     * change it.
     */
    private String stepIndex      = null;

    private String methodName     = null;

    private String description    = null;

    private String formName       = null;

    /**
     * Form property prefix that marks input fields; it also decides which fields the output
     * section leaves out.
     */
    private String inputNode      = null;

    /**
     * Only checked for being present in the output section; fields are never matched against it.
     */
    private String outputNode     = null;

    private String flowDesign     = null;

    private String calledClasses  = null;
    
    private String methodException = null;

    /**
     * One DataBus per action/step that uses this method, holding txn-code, step-index and
     * description, in the order they were added.
     */
    private Recordset references  = new Recordset();

    /**
     * Fills txnCode and formName from the action and the method details from the step, then
     * registers the action/step pair as the first reference.
     */
    public TxnMethodDefine( ActionDefine action , StepDefine step )
    {
        super();

        this.txnCode = action.getTxnCode();
        this.formName = action.getFormName();

        this.stepIndex = step.getIndex();
        this.methodName = step.getFuncName();
        this.description = step.getDescription();
        // A null or empty step description falls back to the action's description; addReference
        // applies the same rule.
        if ( this.description == null || this.description.length() == 0 )
        {
            this.description = action.getDescription();
        }

        ParamValues initValues = step.getInitValues();
        this.inputNode = initValues.getInputNode();
        this.outputNode = initValues.getOutputNode();
        // Name of the called method, read from the step's init parameter "funcname"; it is only
        // used in the flowDesign text.
        String calledMethod = initValues.getParamValue( "funcname" );
        
        String tableName = initValues.getParamValue( "tablename" );
        DaoTable table = null;
        if( tableName != null && tableName.length() != 0 )
        {
            try
            {
                // A failed table lookup raises TxnException, which is caught so that the class
                // name comes from the bean name instead.
                table = TableFactory.getInstance().getTableConfig( tableName );
            }
            catch( TxnException e )
            {
                table = null;
            }
        }
        
        if( table == null )
        {
            // derive the dao class name from the txn bean name
            String clazzName  = step.getBeanName();
            // When the bean name has no dot, ptr is -1, so pathName becomes empty and subName is
            // the whole name.
            int ptr = clazzName.lastIndexOf( "." );
            String pathName = clazzName.substring( 0 , ptr + 1 );
            String subName  = clazzName.substring( ptr + 1 );
            
            // For example, bean "a.b.txn.TxnUser" gives pathName "a.b.txn." and subName "TxnUser",
            // which becomes "User" once the leading "Txn" is stripped.
            if( subName.startsWith( "Txn" ) )
            {
                subName = subName.substring( 3 );
            }
            // Only a "txn" package segment with a dot on each side is replaced, so "a.b.txn."
            // becomes "a.b.dao." and calledClasses becomes "a.b.dao.User".
            pathName = pathName.replaceAll( "\\.txn\\." , ".dao." );
            calledClasses = pathName + subName;
        }
        else
        {
            calledClasses = table.getClassName();
        }
        
        // With no funcname, the method brackets in the flow text are left empty; otherwise they
        // hold the called method name.
        if( calledMethod == null || calledMethod.length() == 0 )
        {
            this.flowDesign = "调用实体类["+calledClasses+"]的方法[]，"+ this.description;
        }
        else
        {
            this.flowDesign = "调用实体类["+calledClasses+"]的方法["+calledMethod+"]，"+ this.description;
        }
        
        this.addReference( action , step );
    }

    /**
     * Restores the saved attributes written by createSetting. txnCode, formName, stepIndex, the
     * input and output nodes and the references stay unset, so getDocument returns an empty string
     * until setFormName is called.
     */
    public TxnMethodDefine( DataBus data )
    {
        super();

        this.methodName = data.getValue( "method-name" );
        this.description = data.getValue( "description" );
        this.methodException = data.getValue( "exception" );
        this.flowDesign = data.getValue( "flow-design" );
        this.calledClasses = data.getValue( "called-classes" );
    }
    
    /**
     * Orders methods by String's lexicographic comparison of methodName.
     */
    public int compareTo(TxnMethodDefine method)
    {
        return this.methodName.compareTo( method.getMethodName() );
    }

    /**
     * Adds one entry to references each time it is called, without checking for duplicates, so the
     * same action/step added twice is listed twice in section g.
     */
    public void addReference( ActionDefine action , StepDefine step )
    {
        String desc = step.getDescription();
        if ( desc == null || desc.length() == 0 )
        {
            desc = action.getDescription();
        }
        
        DataBus reference = new DataBus();
        reference.setValue( "txn-code" , action.getTxnCode() );
        reference.setValue( "step-index" , step.getIndex() );
        reference.setValue( "description" , desc);
        
        this.references.add( reference );
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription( String description )
    {
        this.description = description;
    }

    public String getFormName()
    {
        return formName;
    }

    public void setFormName( String formName )
    {
        this.formName = formName;
    }

    public String getMethodName()
    {
        return methodName;
    }

    public void setMethodName( String methodName )
    {
        this.methodName = methodName;
    }

    public String getStepIndex()
    {
        return stepIndex;
    }

    public void setStepIndex( String stepIndex )
    {
        this.stepIndex = stepIndex;
    }

    public String getTxnCode()
    {
        return txnCode;
    }

    public void setTxnCode( String txnCode )
    {
        this.txnCode = txnCode;
    }

    /**
     * index is zero-based; the heading shows index + 1. The sections are appended in a fixed a) to
     * h) order, and every prepare method writes into the same buffer.
     */
    public String getDocument( StrutsConfig txnConfig , int index )
    {
        // Without a form name nothing is rendered, not even the method heading.
        if ( this.formName == null )
        {
            return "";
        }

        StringBuffer result = new StringBuffer();
        // The form may not be found. The input and output sections then print "无" (none), and the
        // other sections still render.
        FormDefine form = txnConfig.getFormDefine( this.formName );

        // Each prepare method appends its section to result in turn.
        this.prepareMethodName( result , index );
        this.prepareMethodDescription( result );
        this.prepareMethodPrototype( result );
        this.prepareMethodInput( result , form );
        this.prepareMethodOutput( result , form );
        this.prepareMethodException( result );
        this.prepareMethodAlgorithmic( result );
        this.prepareActionTable( result );
        this.prepareMethodClass( result );

        return result.toString();
    }

    /**
     * For example, index 2 and method "query" produce the highlighted heading "3、query".
     */
    private void prepareMethodName( StringBuffer result , int index )
    {
        result.append( "<p><b><span style='background-color: #CCCCFF'>" );
        result.append( String.valueOf( index + 1 ) );
        result.append( "、" );
        result.append( this.methodName );
        result.append( "</span></b></p>\n" );
    }

    private void prepareMethodDescription( StringBuffer result )
    {
        result.append( "<p>a) 说明</p>\n" );
        result.append( "<p style='text-indent:25.0pt;'>" );
        result.append( this.description );
        result.append( "</p>\n" );
    }

    /**
     * The prototype is written in a fixed shape: a public void method that takes a TxnContext and
     * throws TxnException.
     */
    private void prepareMethodPrototype( StringBuffer result )
    {
        result.append( "<p>b) 函数原型：</p>\n" );
        result.append( "<p style='margin-left:54.0pt;mso-para-margin-left:2.25gd;"
                + "text-indent:-27.0pt;mso-char-indent-count:-2.25'>public void " );
        result.append( this.methodName );
        result.append( "( TxnContext context )<br>\n" );
        result.append( "throws TxnException</p>\n" );
    }

    /**
     * Lists only form properties whose prefix equals inputNode. A missing form, an empty inputNode
     * or a form with no properties prints "无".
     */
    private void prepareMethodInput( StringBuffer result , FormDefine form )
    {
        result.append( "<p>c) 输入参数：</p>\n" );
        if ( form == null )
        {
            result.append( "<p style='text-indent:25.0pt;'>无</p>\n" );
            return;
        }
        FormProperty[] properties = form.getFormProperties();

        if ( this.inputNode == null || this.inputNode.length() == 0
                || properties == null || properties.length == 0 )
        {
            result.append( "<p style='text-indent:25.0pt;'>无</p>\n" );
            return;
        }

        // num counts the rows written. Row 0 makes prepareItemBody open the table, so the table is
        // closed only when num > 0.
        int num = 0;
        for ( int ii = 0; ii < properties.length; ii++ )
        {
            FormProperty property = properties[ii];
            String prefix = property.getPrefix();

            // Properties with a null prefix are never treated as inputs.
            if ( prefix == null || prefix.compareTo( this.inputNode ) != 0 )
            {
                continue;
            }
            this.prepareItemBody( result , num++ , property, true );
        }

        if ( num > 0 )
        {
            this.prepareItemTail( result );
        }
        else
        {
            result.append( "<p style='text-indent:25.0pt;'>无</p>\n" );
        }
    }

    /**
     * Needs a non-empty outputNode, but the fields are chosen by leaving out inputs, not by
     * matching outputNode.
     */
    private void prepareMethodOutput( StringBuffer result , FormDefine form )
    {
        result.append( "<p>d) 输出参数：</p>\n" );
        if ( form == null )
        {
            result.append( "<p style='text-indent:25.0pt;'>无</p>\n" );
            return;
        }
        FormProperty[] properties = form.getFormProperties();

        if ( this.outputNode == null || this.outputNode.length() == 0
                || properties == null || properties.length == 0 )
        {
            result.append( "<p style='text-indent:25.0pt;'>无</p>\n" );
            return;
        }

        int num = 0;
        FormProperty property;

        // With no inputNode, every form property is listed as an output.
        if ( this.inputNode == null || this.inputNode.length() == 0 )
        {
            for ( int ii = 0; ii < properties.length; ii++ )
            {
                property = properties[ii];
                this.prepareItemBody( result , num++ , property, false );
            }
        }
        else
        {
            for ( int ii = 0; ii < properties.length; ii++ )
            {
                property = properties[ii];
                String prefix = property.getPrefix();

                // For example, prefixes "in", "out" and null with inputNode "in" list the "out"
                // and null-prefixed properties as outputs.
                if ( prefix != null && prefix.compareTo( this.inputNode ) == 0 )
                {
                    continue;
                }
                this.prepareItemBody( result , num++ , property, false );
            }
        }

        // If every property was an input, no table was opened, so "无" is written in its place.
        if ( num > 0 )
        {
            this.prepareItemTail( result );
        }
        else
        {
            result.append( "<p style='text-indent:25.0pt;'>无</p>\n" );
        }
    }
    
    /**
     * The generic TxnException text is always written. The application's own exception text is
     * added only when methodException is non-empty, after the closing paragraph tag.
     */
    private void prepareMethodException( StringBuffer result )
    {
        result.append( "<p>e) 异常说明：</p>\n" );
        result.append( "<p style='margin-left:54.0pt;mso-para-margin-left:2.25gd;"
                + "text-indent:-27.0pt;mso-char-indent-count:-2.25'>"
                + "业务处理错误时抛出异常:TxnException；"
                + "<br>\n" );
        result.append( "Level：异常级别、WARN和ERROR两个级别；"
                + "WARN说明业务可以继续执行，ERROR说明业务错误已经失败，需要回滚"
                + "<br>\n" );
        result.append( "errCode：错误代码"
                + "<br>\n" );
        result.append( "errDesc：错误描述"
                + "</p>\n" );

        if ( this.methodException != null && this.methodException.length() != 0 )
        {
            result.append( "应用产生的异常信息：" );
            result.append( this.methodException );
        }
    }

    /**
     * The flow text sits between fixed "no precondition" and "no postcondition" lines and is left
     * out when null.
     */
    private void prepareMethodAlgorithmic( StringBuffer result )
    {
        result.append( "<p>f) 处理流程：</p>\n" );
        result.append( "<p style='margin-left:27.0pt;'>" );
        result.append( "前置条件：无<br>\n" );

        if ( this.flowDesign != null )
        {
            result.append( this.flowDesign );
            result.append( "<br>\n" );
        }

        result.append( "后置条件：无<br>\n" );
        result.append( "</p>\n" );
    }

    /**
     * References are numbered from 1. A line break goes between entries but not after the last
     * one, and an empty reference list leaves an empty paragraph.
     */
    private void prepareActionTable( StringBuffer result )
    {
        result.append( "<p>g) 相关功能：</p>\n" );
        result.append( "<p style='text-indent:25.0pt;'>" );

        for ( int ii = 0; ii < this.references.size(); ii++ )
        {
            DataBus reference = this.references.get( ii );
            String  desc      = reference.getValue( "description" );
            String  tCode     = reference.getValue( "txn-code" );
            
            result.append( String.valueOf( ii + 1 ) );
            result.append( "、交易编号：" );
            result.append( tCode );
            result.append( "；" );

            // The description is printed only when non-empty; the transaction code is always
            // printed.
            if ( desc != null && desc.length() != 0 )
            {
                result.append( "描述：" );
                result.append( desc );
            }

            if ( ii < this.references.size() - 1 )
            {
                result.append( "<br>\n" );
            }
        }

        result.append( "</p>\n" );
    }

    /**
     * The calling-class line is always "无". The called-class line shows calledClasses, or "无" when
     * it is null or empty.
     */
    private void prepareMethodClass( StringBuffer result )
    {
        result.append( "<p>h) 相关类：</p>\n" );
        result.append( "<p style='text-indent:25.0pt;'>" );
        result.append( "调用这个方法的类：无" );
        result.append( "</p>\n" );

        result.append( "<p style='text-indent:25.0pt;'>" );
        result.append( "被这个方法调用的类：" );
        if( this.calledClasses == null || this.calledClasses.length() == 0 )
        {
            result.append( "无" );
        }
        else
        {
            result.append( this.calledClasses );
        }
        result.append( "</p>\n" );
    }

    /**
     * Writes one table row. A row with index 0 first opens the table and its header, so callers
     * must pass a row counter that starts at zero.
     */
    protected void prepareItemBody( StringBuffer result , int index , FormProperty property, boolean inputFlag )
    {
        if ( index == 0 )
        {
            this.prepareItemHead( result );
        }

        result.append( "<tr>\n" );

        // 字段名称
        result.append( "<td>" );
        result.append( property.getFieldName() );
        result.append( "</td>\n" );
        String desc = property.getDescription();
        
        // A missing field description is shown as "N/A".
        if ( desc == null  || desc.length() == 0 )
        {
            desc = "N/A";
        }
        
        // 字段描述
        result.append( "<td>" );
        result.append( desc );
        result.append( "</td>\n" );

        // 字段类型
        result.append( "<td>" );
        // The type column is always "String" whatever the property's declared type; the declared
        // type appears in the last column.
        result.append( "String" );
        result.append( "</td>\n" );

        // 其它说明
        result.append( "<td>" );

        String dataType = property.getType();
        String length = String.valueOf( property.getSize() );
        // The original type is shown only when set, with the size in parentheses unless it is 0.
        // For example, type "VARCHAR" with size 32 gives "VARCHAR(32)；".
        if ( dataType != null && dataType.length() != 0 )
        {
            result.append( "原类型：" );
            result.append( dataType );
            
            if( length.compareTo( "0" ) != 0 )
            {
                result.append( "(" );
                result.append( length );
                result.append( ")" );
            }
            result.append( "；" );
        }

        String paramName = property.getParamName();
        if ( paramName != null && paramName.length() != 0 )
        {
            result.append( "取值：" );
            result.append( paramName );
            result.append( ";" );
        }

        String dataFormat = property.getDataFormat();
        if ( dataFormat != null && dataFormat.length() != 0 )
        {
            result.append( "格式：" );
            result.append( dataFormat );
            result.append( ";" );
        }

        // The "cannot be empty" note is written only in input tables; output rows leave it out
        // even for non-nullable properties.
        if ( !property.getCannull() && inputFlag )
        {
            result.append( "不能空" );
        }

        result.append( "</td>\n" );

        result.append( "</tr>\n" );
    }

    /**
     * Opens the parameter table with a four-column header row whose widths add up to 100%.
     */
    protected void prepareItemHead( StringBuffer result )
    {
        result.append( "<table border='1' width='100%' cellpadding='0' cellspacing='0' "
                + "style='border-collapse:collapse;border:none;mso-border-alt:solid windowtext .5pt;"
                + " mso-yfti-tbllook:480;mso-padding-alt:0cm 5.4pt 0cm 5.4pt;mso-border-insideh:"
                + " .5pt solid windowtext;mso-border-insidev:.5pt solid windowtext'>\n" );
        result.append( "<tr bgcolor=#FFFFCC>\n" );

        result.append( "<td width='30%'>名称</td>\n" );
        result.append( "<td width='20%'>描述</td>\n" );
        result.append( "<td width='10%'>类型</td>\n" );
        result.append( "<td width='40%'>其它说明</td>\n" );

        result.append( "</tr>\n" );
    }

    /**
     * Closes the table opened by prepareItemHead; it is only called after at least one row was
     * written.
     */
    protected void prepareItemTail( StringBuffer result )
    {
        result.append( "</table></p>\n" );
    }

    /**
     * Writes a single self-closing method element. Its attribute names match the keys read by the
     * DataBus constructor and mergeSetting, so the saved settings can be read back.
     */
    public String createSetting()
    {
        StringBuffer result = new StringBuffer();

        result.append( "  <method" );
        XmlUtil.addProperty( result , "method-name" , this.methodName );
        XmlUtil.addProperty( result , "description" , this.description );
        XmlUtil.addProperty( result , "exception" , this.methodException );
        XmlUtil.addProperty( result , "flow-design" , this.flowDesign );
        XmlUtil.addProperty( result , "called-classes" , this.calledClasses );
        result.append( "/>\n" );

        return result.toString();
    }

    /**
     * Each attribute overrides the current value only when it is non-empty, so a saved empty value
     * can never clear generated text. methodName is never changed here.
     */
    public void mergeSetting( DataBus data )
    {
        String val = data.getValue( "description" );
        if ( val != null && val.length() != 0 )
        {
            this.description = val;
        }

        val = data.getValue( "exception" );
        if ( val != null && val.length() != 0 )
        {
            this.methodException = val;
        }

        val = data.getValue( "flow-design" );
        if ( val != null && val.length() != 0 )
        {
            this.flowDesign = val;
        }

        val = data.getValue( "called-classes" );
        if ( val != null && val.length() != 0 )
        {
            this.calledClasses = val;
        }
    }
}
