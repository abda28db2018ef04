/*
 * A subclass of BaseMessageModel with no members of its own, so it differs from its parent only by
 * type.
 */
package com.beltetor.cp.chat.data.model

import com.beltetor.cp.chat.data.model.message.BaseMessageModel

class HeaderMessageModel : BaseMessageModel()
