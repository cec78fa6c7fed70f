package com.syvavan.clip.module.bean

/**
 * Extra information stored beside a draft.
 */
class CartoonDraftExtInfo
