package app.collections

/**
 * One entry of the edit history: marks that an edit was made. The editor keeps the restorable state
 * of each step itself (CartoonHistory); this entry is what HistoryRecord counts and logs as JSON.
 */
class EditHistoryData
