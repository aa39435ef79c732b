/*
 * Lists four agreement kinds, each paired with a function that picks its text from an
 * AgreementTexts.
 */
package com.drasavel.answer.privacy

import agreement.AgreementTexts

enum class InformationComplianceAgreement(
    val textSelector: (AgreementTexts) -> String,
) {
    USER(AgreementTexts::userAgreement),
    PRIVACY(AgreementTexts::privacyPolicy),
    PERSONAL_INFO_LIST(AgreementTexts::personalInfoList),
    THIRD_PARTY_SDK(AgreementTexts::thirdPartySdkDirectory),
}
