/*
 * Contract for generators that turn visual configuration data held in a TxnContext into source
 * files, with an optional module string limiting which modules get refreshed.
 */
package cn.rensaza.console.txn.wizard;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.TxnContext;

/**
 * 根据可视化的配置文件生成目标源代码文件
 */
public interface ModuleWizard {
    public static final String TXN_TEMPLATE_PATH =
            "/WEB-INF/classes/modules/resource/wizard/";
    
    /**
     * 根据从可视化的配置文件中读取到的数据，生成源代码文件
     * @param context 配置数据
     */
    public void generateSourceCode(TxnContext context) throws TxnException;
    
    /**
     * 设置刷新模块的串。如果此串为空，那么刷新所有模块，否则只刷新串中指定的模块
     * @param modules 模块的串
     */
    public void setRefactorModules(String modules);
}
