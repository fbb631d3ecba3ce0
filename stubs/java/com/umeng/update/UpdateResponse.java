/*
 * Stand-in for the Umeng update SDK's UpdateResponse: the details of a found update (the stand-in
 * never finds one).
 */
package com.umeng.update;

public class UpdateResponse {
}
