/*
 * A response whose data field holds a plain list of T items.
 */
package com.melnoro.ednet.retrofit.model;

import java.util.List;

public class BaseListResponse<T> extends BaseResponse<List<T>> {
}
