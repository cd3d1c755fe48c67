/*
 * Lets a handler claim an XML resource by id and then read it from a parser.
 */
package cn.m4399.operate.account.onekey.cm.attr;

import android.content.res.XmlResourceParser;

public interface AttrVisitor {
    boolean accepts(int resourceId);

    void visit(XmlResourceParser parser);
}
