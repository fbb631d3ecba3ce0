/*
 * Empty serializable base type that the model beans extend.
 */
package com.ixmeto.xixiaoqu.bean;

import java.io.Serializable;

public class BaseModel implements Serializable {
    /**
     * id
     */
    private static final long serialVersionUID = -7060210544600464481L;
}
