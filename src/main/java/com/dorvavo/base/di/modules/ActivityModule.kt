/*
 * Supplies one screen's Dagger bindings to ActivityComponent. None are scoped, so each injection
 * builds fresh objects, all tied to the Activity given to the constructor.
 */
package com.dorvavo.base.di.modules

import android.app.Activity
import android.view.LayoutInflater
import com.dorvavo.magclonerbase.databases.HiddenItems
import com.dorvavo.magclonerbase.ui.utils.LibraryUtils
import com.dorvavo.magclonerreader.downloaders.issuedownload.EpubDownloader
import com.dorvavo.magclonerreader.downloaders.storage.StorageLocation
import com.dorvavo.magclonerreader.server.ServerDataCustomBuild
import com.dorvavo.magclonerreader.utils.AppInfo
import com.dorvavo.magclonerreader.utils.FilePathBuilder
import com.dorvavo.magclonerreader.utils.FileTools
import com.dorvavo.magclonerreader.utils.issueread.IssueStartChoice
import dagger.Module
import dagger.Provides

/** Bindings of one screen: its activity, inflater and the library tools that show dialogs on it. */
@Module
class ActivityModule(private val activity: Activity?) {

    /**
     * The constructor accepts null, but any injection that needs Activity, LibraryUtils included,
     * then fails here with a NullPointerException from the !! operator.
     */
    @Provides fun provideActivity(): Activity = activity!!

    /**
     * Built from the activity so that inflated views take that activity's theme.
     */
    @Provides fun provideLayoutInflater(): LayoutInflater = LayoutInflater.from(activity)

    /**
     * Dagger fills every parameter from the graph: the Activity from provideActivity above, and
     * the rest from bindings that the screen's component can see.
     */
    @Provides
    fun provideLibraryUtils(activity: Activity, issueStartChoice: IssueStartChoice, fileTools: FileTools,
                            serverDataCustomBuild: ServerDataCustomBuild, appInfo: AppInfo, hiddenItems: HiddenItems,
                            epubDownloader: EpubDownloader, filePathBuilder: FilePathBuilder,
                            storageLocation: StorageLocation): LibraryUtils =
            LibraryUtils(activity, issueStartChoice, fileTools, serverDataCustomBuild, appInfo, hiddenItems,
                    epubDownloader, filePathBuilder, storageLocation)
}
