package com.beltetor.cp.chat.data.model.request
