/*
 * One shared Gson instance turns objects into JSON and JSON back into objects. A null object is
 * written as the JSON literal null.
 */
package com.bravevel.bravevel.utils;

import com.google.gson.Gson;
import com.google.gson.JsonNull;

import java.lang.reflect.Type;

public class GsonUtils {

  private static Gson gson = new Gson();

  private GsonUtils() {
    // Utility Class ,Do nothing
  }

  /**
   * 对象转换为json字符串
   */
  public static String toJsonStr(Object obj) {
    if (obj == null) {
      return gson.toJson(JsonNull.INSTANCE);
    } else {
      return gson.toJson(obj);
    }
  }

  /**
   * 将json字符串转换为对象
   */
  public static <T> T parseJsonObjStr(String jsonStr, Class<T> clazz) {
    return gson.fromJson(jsonStr, clazz);
  }

  /**
   * 将包含json array的json字符串转换为对象
   */
  public static <T> T parseJsonArrStr(String jsonStr, Type type) {

    // Takes a Type instead of a Class so that generic targets, such as a list of a model class,
    // can be described.
    return gson.fromJson(jsonStr, type);
  }

}
