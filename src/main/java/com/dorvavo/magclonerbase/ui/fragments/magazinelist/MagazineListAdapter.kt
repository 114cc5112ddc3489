/*
 * Feeds a RecyclerView with cards for a list of issue or magazine titles, and every row is
 * inflated from one generic card layout by the injected inflater. The list is assigned from
 * outside the adapter. Binding checks each item's runtime type to choose which bindStore overload
 * the holder receives.
 */
package com.dorvavo.magclonerbase.ui.fragments.magazinelist

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerbase.viewholders.CardGenericViewHolder
import com.dorvavo.magclonerreader.datamodel.BaseIssueTitle
import com.dorvavo.magclonerreader.datamodel.Issue
import com.dorvavo.magclonerreader.datamodel.Magazine
import com.dorvavo.magclonerreader.utils.DeviceInfo
import javax.inject.Inject

class MagazineListAdapter<T : BaseIssueTitle> @Inject constructor(): RecyclerView.Adapter<CardGenericViewHolder>(){

    /**
     * Stays null until assigned, and while null getItemCount reports zero rows.
     */
    var items:ArrayList<T>? = null
    @Inject lateinit var layoutInflater: LayoutInflater
    @Inject lateinit var deviceInfo: DeviceInfo


    override fun getItemCount(): Int {
        return items?.count() ?: 0
    }

    override fun onBindViewHolder(holder: CardGenericViewHolder, position: Int) {
        val item = items?.get(position)
        if(item is Issue){
            // The flag is true for any custom build version other than NONE. Items that are
            // neither Issue nor Magazine leave the holder unbound.
            holder.bindStore(item, deviceInfo.customBuildVersion != DeviceInfo.CUSTOM_BUILD_VERSION.NONE)
        }else if(item is Magazine){
            holder.bindStore(item)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardGenericViewHolder {
        val view = layoutInflater.inflate(R.layout.card_generic, parent, false)
        return CardGenericViewHolder(view)
    }


}
