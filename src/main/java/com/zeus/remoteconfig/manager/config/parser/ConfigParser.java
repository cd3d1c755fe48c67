/*
 * Declares turning one server ConfigInfo into a RemoteConfigItem of parsed rules.
 */
package com.zeus.remoteconfig.manager.config.parser;

import com.zeus.remoteconfig.core.entity.ConfigInfo;
import com.zeus.remoteconfig.manager.config.entity.RemoteConfigItem;

public interface ConfigParser {
    RemoteConfigItem parse(ConfigInfo info);
}
