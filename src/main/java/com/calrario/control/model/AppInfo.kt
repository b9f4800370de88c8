/*
 * Gives the model package the name AppInfo for the screens' AppInfoWithIcon type.
 */
package com.calrario.control.model

import com.calrario.control.screens.AppInfoWithIcon

typealias AppInfo = AppInfoWithIcon
