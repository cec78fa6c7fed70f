package app.subtitle.entity

/** A user of the stored "userList" (MMKV, JSON). No field of it is read here. */
class UserInfo
