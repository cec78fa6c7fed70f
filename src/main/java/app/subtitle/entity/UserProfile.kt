package app.subtitle.entity

/** The signed-in user's profile, stored as JSON under the Tray preference "user". No field of it is read here. */
class UserProfile
