package callback

/** A new diary: the failure action comes first, the success action (which closes the page) second. */
class CreateDiaryCallback(onFail: () -> Unit, onSuccess: () -> Unit) : ModifyDiaryCallback(onSuccess, onFail)
