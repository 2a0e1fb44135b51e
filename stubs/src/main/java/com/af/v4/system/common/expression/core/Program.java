// 替身：af表达式语言的程序；此处交由Spring表达式语言(SpEL)解析
package com.af.v4.system.common.expression.core;

import org.springframework.expression.Expression;
import org.springframework.expression.spel.standard.SpelExpressionParser;

/**
 * 表达式程序
 */
public class Program {

    private static final SpelExpressionParser PARSER = new SpelExpressionParser();
    private final String source;

    public Program(String source) {
        this.source = source;
    }

    /**
     * 解析源码，语法错误时抛出RuntimeException
     */
    public Expression parse() {
        return PARSER.parseExpression(source);
    }
}
