package com.dorvavo.magclonerbase.interfaces

/** Marks the host activity that owns the issue download service. */
interface GetDownloadServiceTool
