/*
 * Empty serializable type that declares no fields or behavior of its own.
 */
package com.ixmeto.xixiaoqu.dto;

import java.io.Serializable;

public class BBSDto implements Serializable {
}
