/*
 * Walks the raw JSON rules of a ConfigInfo and builds one ConditionRule per rule, with one Element
 * and its Condition per entry. It then wraps them, together with the key and the default, in a
 * RemoteConfigItem. Operator symbols are looked up in the Operator enum by exact string match.
 */
package com.zeus.remoteconfig.manager.config.parser;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zeus.remoteconfig.core.entity.ConfigInfo;
import com.zeus.remoteconfig.internal.condition.model.ConditionRule;
import com.zeus.remoteconfig.internal.condition.model.Element;
import com.zeus.remoteconfig.manager.config.entity.RemoteConfigItem;
import com.zeus.remoteconfig.operator.Operator;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the server's config into rules; an element with an unknown operator symbol keeps a null
 * operator, which never matches.
 */
public class DefaultConfigParser implements ConfigParser {

    @Override
    public RemoteConfigItem parse(ConfigInfo info) {
        // A config with no key cannot be addressed, so this returns null instead of an item;
        // callers must skip null.
        if (info == null || TextUtils.isEmpty(info.getKey())) {
            return null;
        }
        List<ConditionRule> rules = new ArrayList<>();
        JSONArray conditions = info.getConditions();
        // A null conditions array produces an empty rule list, not an error.
        for (int i = 0; conditions != null && i < conditions.size(); i++) {
            JSONObject c = conditions.getJSONObject(i);
            List<Element> elements = new ArrayList<>();
            // A rule without "elements" gets an empty element list.
            JSONArray items = c.getJSONArray("elements");
            for (int j = 0; items != null && j < items.size(); j++) {
                JSONObject item = items.getJSONObject(j);
                Element.Condition condition = new Element.Condition();
                // The lookup is exact, so a symbol with a stray space or a different case finds no
                // operator and stays null.
                condition.setOperator(operator(item.getString("operator")));
                // getString turns a numeric JSON value into text, so 5 and "5" both become "5".
                condition.setValue(item.getString("value"));
                Element element = new Element();
                element.setName(item.getString("name"));
                element.setCondition(condition);
                elements.add(element);
            }
            ConditionRule rule = new ConditionRule();
            rule.setElements(elements);
            // A missing "result" leaves the rule's result null.
            rule.setResult(c.getString("result"));
            rules.add(rule);
        }
        return new RemoteConfigItem(info.getKey(), rules, info.getDefaultValue());
    }

    private static Operator operator(String symbol) {
        // Scans every operator for each element and returns the first one whose symbol equals the
        // input; a null symbol matches none, because equals(null) is false.
        for (Operator op : Operator.values()) {
            if (op.getSymbol().equals(symbol)) {
                return op;
            }
        }
        return null;
    }
}
