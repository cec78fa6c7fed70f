/*
 * Server answer listing the naming rules, mutable and empty by default.
 */
package com.syvavan.clip.module.bean.httpbean

data class RulesResultResp(var rules: MutableList<Rule> = mutableListOf())
