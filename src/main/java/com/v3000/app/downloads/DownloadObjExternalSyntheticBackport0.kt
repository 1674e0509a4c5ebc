package com.v3000.app.downloads
