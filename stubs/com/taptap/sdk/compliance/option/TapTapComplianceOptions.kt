// Stand-in for the TapTap compliance options (see com.taptap.sdk.core.TapTapSdk).
package com.taptap.sdk.compliance.option

class TapTapComplianceOptions(val useAgeRange: Boolean = false)
