/*
 * Holds one parsed switch configuration: two on/off flags, a set of blocked type names and two
 * maps of API paths, each keyed by the same path its Api value stores. The subscriber builds a
 * fresh instance on each parse and reads it from its synchronized checks.
 */
package com.pelverix.android.x23.conf.subscription;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class X23SwitchConfig {
     boolean mainSwitchEnabled;
     boolean apiSwitchEnabled;

     Set<String> typeBlackList = new HashSet<>();

     Map<String, Api> apiWhiteMap = new HashMap<>();
     /**
      * The subscriber only checks for key presence here; the Api values appear in toString output.
      */
     Map<String, Api> blackListMap = new HashMap<>();

     static class Api {
          String path;
          /**
           * 是否处理response
           */
          boolean includeResponse;

          @Override
          public String toString() {
               return "Api{" +
                       "path='" + path + '\'' +
                       ", includeResponse=" + includeResponse +
                       '}';
          }
     }

     @Override
     public String toString() {
          return "X23SwitchConfig{" +
                  "mainSwitchEnabled=" + mainSwitchEnabled +
                  ", apiSwitchEnabled=" + apiSwitchEnabled +
                  ", typeBlackList=" + typeBlackList +
                  ", apiWhiteMap=" + apiWhiteMap +
                  ", blackListMap=" + blackListMap +
                  '}';
     }
}
