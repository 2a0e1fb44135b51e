/*
 * Runs once at bean startup and, only in the DEV environment, parses every Logic and SQL resource
 * to check its syntax. It logs the running jar's version and passes it to
 * liuLiUtil.checkV4Version, then checks Logic and then SQL through the shared checkGrammar, which
 * appends each failure to the static ERROR_ARRAY. If either error count is above zero, it logs a
 * banner, a saying and the numbered errors, waits a second and throws ServiceException. Otherwise
 * it logs a success banner and a tip.
 */
package com.af.v4.system.runtime.service;

import com.af.v4.system.common.core.enums.EnvType;
import com.af.v4.system.common.core.exception.ServiceException;
import com.af.v4.system.common.core.utils.ApplicationUtils;
import com.af.v4.system.common.expression.core.Program;
import com.af.v4.system.common.liuli.utils.LiuLiUtil;
import com.af.v4.system.common.plugins.core.CommonTools;
import com.af.v4.system.common.resource.core.ResourceIndexer;
import com.af.v4.system.common.resource.mapper.AbstractResourceMapper;
import com.af.v4.system.common.resource.mapper.LogicMapper;
import com.af.v4.system.common.resource.mapper.SqlMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 系统资源强制检查
 */
@Service
public class ResCheckService {

    /**
     * 日志记录
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ResCheckService.class);
    /**
     * 检查器报错信息
     */
    private static final List<String> ERROR_ARRAY = new ArrayList<>();
    /**
     * 检查未通过时输出的名言
     */
    private static final String[] sentence = new String[]{
            "软件开发往往是这样：最开始的90%代码占用了开始的90%的开发时间；剩下10%代码同样需要90%的开发时间。",
            "这不是一个bug，这只是一个未列出来的特性。",
            "作为一个程序员，郁闷的事情是，⾯对一个代码块，却不敢去修改。更糟糕的是，这个代码块还是⾃⼰写的。",
            "在系统测试阶段查找并修复 Bug，花费的时间和工作量是让开发者自己找 Bug 的三倍。在正式上线后查找并修复 Bug，花费的时间和工作量是系统测试阶段的十倍。因此一定要让开发者自己做单元测试。",
            "不要站着调试。站着会让你的耐心减半，而且你需要集中所有精力。",
            "测试可以发现bug的存在，但不能证明bug不存在。",
            "新系统的每个新用户都会发现一类新的Bug。",
            "修复损坏的程序的第一步就是让它不断失败。",
            "有两种方法能写出没有错误的程序；但只有第三种好用。",
            "代码写的越急，程序跑得越慢。",
            "在所有的程序错误中，80%是语法错误，剩下20%里，80%是简单的逻辑错误，再剩下4%里，80%是指针错误，只有余下的0.8%才是困难的问题。"
    };
    /**
     * 检查完成后输出贴士
     */
    private static final String[] prompt = new String[]{
            "生产环境下关闭Hibernate的自动建表，这是一个基本常识，好在我们已经这么做了。",
            "如何优雅的写Logic？使用Logic for IDEA提示插件，获得更智能的开发体验。",
            "不用怀念V3，往前走，别回头。",
            "将Logic文件像Java一样按照不同模块不同作用存放，这样的项目层级结构会更清晰。",
            "当你写出了超过150行的复杂SQL，尝试离开位置，到外面透透气，回来再想想，有没有更好的解决办法呢。",
            "如果你需要实现的业务涉及到使用新的框架、技术或者依赖，请与研发组确认，不要自己尝试增加任何依赖。",
            "如何成为一名好的程序员？偷懒吧，「懒」是程序员应有的美德，学着用软件工程思想来减少自己的重复低效工作。",
            "后端接口超过10秒就必须优化了，对于大量数据处理的业务，尝试用MQ，异步或者任务调度框架。",
            "代码可以重构，但重构前一定要备份，一定要备份，一定要备份。"
    };
    /**
     * liuLiUtil receives the version, the two mappers supply the resources to check, and
     * applicationUtils decides whether checking runs at all.
     */
    private final LiuLiUtil liuLiUtil;
    private final SqlMapper sqlMapper;
    private final LogicMapper logicMapper;
    private final ApplicationUtils applicationUtils;

    public ResCheckService(LiuLiUtil liuLiUtil,
                           SqlMapper sqlMapper,
                           LogicMapper logicMapper,
                           ApplicationUtils applicationUtils) {
        this.liuLiUtil = liuLiUtil;
        this.sqlMapper = sqlMapper;
        this.logicMapper = logicMapper;
        this.applicationUtils = applicationUtils;
    }

    /**
     * 资源检查
     */
    @PostConstruct
    public void checkAll() {
        EnvType envType = applicationUtils.getEnvType();
        // Any environment other than DEV skips the version notice and every check, so startup
        // outside DEV never fails here.
        if (envType != EnvType.DEV) {
            LOGGER.info("==================跳过资源检查==================");
            return;
        }

        //获取当前运行jar包版本号
        String nowVersion = ResCheckService.class.getPackage().getImplementationVersion();
        // getImplementationVersion reads the jar manifest and returns null when no version is
        // known, such as when running from unpacked classes; the log then shows Vnull.
        LOGGER.info("SystemV4 版本：V" + nowVersion);
        // 提醒版本
        liuLiUtil.checkV4Version(nowVersion);

        LOGGER.info("==================开始资源强制检查==================");

        //检查Logic语法
        int grammarErrorLogicNums = checkGrammar(logicMapper);
        //检查Sql语法
        int grammarErrorSqlNums = checkGrammar(sqlMapper);

        // Both checks have already run, so Logic and SQL errors are reported together; each
        // positive count appends one line to msg.
        boolean throwError = false;

        String msg = "检查结果：";
        if (grammarErrorLogicNums>0){
            throwError = true;
            msg += "\n * >>>ERROR: Logic强制检查未通过，共有" + grammarErrorLogicNums + "项错误";
        }
        if (grammarErrorSqlNums>0){
            throwError = true;
            msg += "\n * >>>ERROR: SQL强制检查未通过，共有" + grammarErrorSqlNums + "项错误";
        }

        if (throwError){
            String errorWelcome = """
                    /***
                     * _ooOoo_
                     * o8888888o
                     * 88" . "88
                     * (| -_- |)
                     *  O\\ = /O
                     * ___/`---'\\____
                     * .   ' \\\\| |// `.
                     * / \\\\||| : |||// \\
                     * / _||||| -:- |||||- \\
                     * | | \\\\\\ - /// | |
                     * | \\_| ''\\---/'' | |
                     * \\ .-\\__ `-` ___/-. /
                     * ___`. .' /--.--\\ `. . __
                     * ."" '< `.___\\_<|>_/___.' >'"".
                     * | | : `- \\`.;`\\ _ /`;.`/ - ` : | |
                     * \\ \\ `-. \\_ __\\ /__ _/ .-` / /
                     * ======`-.____`-.___\\_____/___.-`____.-'======
                     * `=---='
                     * .............................................
                     * 佛曰：bug泛滥，我已瘫痪！
                    """;
            // The saying is picked by CommonTools.getRandomNumber between index bounds 0 and
            // length-1.
            msg += "\n * >>> 至理名言：" + sentence[CommonTools.getRandomNumber(0, sentence.length-1)];
            // The summary and saying are appended to the banner so they print as a single error
            // log entry.
            errorWelcome += "\n * " + msg + "\n";
            LOGGER.error(errorWelcome);
            // ERROR_ARRAY lists failures in the order they were added, Logic before SQL, numbered
            // from 1 in the log.
            for (int i = 0; i< ERROR_ARRAY.size(); i++){
                LOGGER.error(" * " + (i + 1) + ". " + ERROR_ARRAY.get(i));
            }

            LOGGER.error("==================资源强制检查完成==================\n");

            try {
                // An interrupt during the pause is rethrown as RuntimeException instead of the
                // ServiceException below.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // Throwing from this PostConstruct method fails creation of the bean, which stops the
            // Spring context from starting.
            throw new ServiceException("语法检查未通过，程序已强制中止");
        }else {
            String successWelcome = """
                    /***
                     *                    _ooOoo_
                     *                   o8888888o
                     *                   88" . "88
                     *                   (| -_- |)
                     *                    O\\ = /O
                     *                ____/`---'\\____
                     *              .   ' \\\\| |// `.
                     *               / \\\\||| : |||// \\
                     *             / _||||| -:- |||||- \\
                     *               | | \\\\\\ - /// | |
                     *             | \\_| ''\\---/'' | |
                     *              \\ .-\\__ `-` ___/-. /
                     *           ___`. .' /--.--\\ `. . __
                     *        ."" '< `.___\\_<|>_/___.' >'"".
                     *       | | : `- \\`.;`\\ _ /`;.`/ - ` : | |
                     *         \\ \\ `-. \\_ __\\ /__ _/ .-` / /
                     * ======`-.____`-.___\\_____/___.-`____.-'======
                     *                    `=---='
                     *
                     * .............................................
                     *          佛祖保佑             永无BUG
                     */""";
            LOGGER.info(successWelcome);
            LOGGER.info("小提示：" + prompt[CommonTools.getRandomNumber(0, (prompt.length-1))]);
        }
    }

    /**
     * 检查语法
     *
     * @param mapper mapper
     * @return 错误数量
     */
    private int checkGrammar(AbstractResourceMapper<? extends AbstractResourceMapper.CommonResource> mapper) {
        // Only the map's keys are used; each resource is fetched again through getValue.
        Map<String,?> resMap = mapper.getAllMap();
        //Logic 计数器
        AtomicInteger i = new AtomicInteger(1);
        //成功计数器
        AtomicInteger success = new AtomicInteger(0);
        //错误计数器
        AtomicInteger error = new AtomicInteger(0);
        //资源总量
        int size = resMap.size();
        LOGGER.info("检查" + mapper.getResType() + "语法，共 " + size + " 个...");

        // i is the 1-based position shown as text like (3/10). The counters are AtomicInteger
        // because the lambda cannot reassign locals. Each key that completes adds one to either
        // success or error.
        resMap.forEach((key, value) -> {
            String index = "(" + i + "/" + size + ")";
            AbstractResourceMapper.CommonResource resource = mapper.getValue(key);
            // A key without a resource is recorded with its position, e.g. Logic[foo]未配置(3/10).
            if (Optional.ofNullable(resource).isEmpty()){
                ERROR_ARRAY.add(mapper.getResType() + "[" + key + "]" + "未配置"+ index);
                error.set(error.get() + 1);
            }else {
                String alias = resource.getAlias();
                String path = resource.getPath().toString();

                try {
                    // The outer catch takes any RuntimeException from reading the source or from
                    // constructing Program, and records both as a missing source file.
                    String source = ResourceIndexer.getString(mapper.getResType(),alias,path);

                    Program program = new Program(source);
                    try {
                        // Only parsing is attempted, nothing is executed; a parse failure is
                        // recorded with alias, path and the exception message.
                        program.parse();
                        success.addAndGet(1);
                    } catch (RuntimeException e) {
                        ERROR_ARRAY.add(alias + "["+path+"]编译错误，" + e.getMessage());
                        error.addAndGet(1);
                    }
                } catch (RuntimeException e) {
                    ERROR_ARRAY.add("未找到"+ mapper.getResType() + ":" + alias + "[" + path +"]的源文件");
                    error.addAndGet(1);
                }
            }
            // Advanced on every path so the next position text stays correct.
            i.addAndGet(1);
        });

        String resultMsg = mapper.getResType() + "语法检查完成，共 " + size + " 个,正确 " + success.get() + " 个,错误 " + error.get() + " 个";
        // The summary is logged at error level when any resource failed, otherwise at info.
        if (error.get() > 0){
            LOGGER.error(resultMsg);
        }else {
            LOGGER.info(resultMsg);
        }

        // checkAll aborts startup when this count is positive. ERROR_ARRAY is static, and this
        // class only appends to it, never removes entries.
        return error.get();
    }
}
