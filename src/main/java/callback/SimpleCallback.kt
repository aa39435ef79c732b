package callback

/** A diary change whose failure needs nothing beyond the status toast. */
class SimpleCallback(onSuccess: () -> Unit) : ModifyDiaryCallback(onSuccess, {})
