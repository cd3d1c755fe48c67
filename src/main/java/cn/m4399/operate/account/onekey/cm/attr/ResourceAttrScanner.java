/*
 * Walks a compiled XML resource event by event and hands each start tag that carries a matching
 * attribute resource reference to caller-supplied visitors. scanResource delegates to walkXml,
 * which opens the parser, asks findAttrResourceId for the tag's referenced id and offers that id
 * to each visitor's accepts before calling visit. Parse and read errors are printed and swallowed,
 * so a caller gets no signal that scanning stopped early.
 */
package cn.m4399.operate.account.onekey.cm.attr;

import android.content.res.XmlResourceParser;

import cn.m4399.operate.support.ResUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ResourceAttrScanner {
    /**
     * Returns the resource value of the first attribute whose name matches, or 0 when none matches
     * or the value is not a resource reference, so 0 means the tag is skipped.
     */
    static int findAttrResourceId(XmlResourceParser parser) {
        for (int i = 0, size = parser.getAttributeCount(); i < size; i++) {
            String name = parser.getAttributeName(i);
            if (name.equals("")) {
                return parser.getAttributeResourceValue(i, 0);
            }
        }
        return 0;
    }

    // Passes every start tag whose attribute resource id is accepted to the matching visitors
    private void walkXml(int resId, AttrVisitor... paramPaths)
            throws XmlPullParserException, IOException {
        XmlResourceParser parser = ResUtils.getResources().getXml(resId);

        while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                int resourceId = findAttrResourceId(parser);
                if (resourceId != 0) {
                    // Several visitors may accept the same id; each is visited in argument order,
                    // and with no visitors the walk changes nothing.
                    for (AttrVisitor trigger : paramPaths) {
                        if (!trigger.accepts(resourceId)) {
                            continue;
                        }

                        trigger.visit(parser);
                    }
                }
            }

            // Advancing only at the end of the loop means visitors see the parser positioned on
            // the start tag itself.
            parser.next();
        }
    }

    public void scanResource(int resId, AttrVisitor... visitors) {
        try {
            walkXml(resId, visitors);
        } catch (XmlPullParserException ignore) {
            ignore.printStackTrace();
        } catch (IOException igrone) {
            igrone.printStackTrace();
        }
    }
}
