/*
 * Holds the process-wide list of publish states that DynamicShowStateActivity reads. The field is
 * public and non-final, so it can be replaced or set to null, which readers check for.
 */
package cn.pelderix.meetoftuhao.module.dynamic.cache;

import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.module.dynamic.bean.PublishStateBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地发布的动态缓存.
 */
public class PublishCache {
    public static final String TAG = StringDecoder.decode("");

    public static List<PublishStateBean> publishStates = new ArrayList<>();


}
