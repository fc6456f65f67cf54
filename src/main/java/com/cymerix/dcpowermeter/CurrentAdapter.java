/*
 * Shows a list of Current objects in a RecyclerView: onCreateViewHolder inflates one row and
 * caches its four TextViews in a ViewHolder, onBindViewHolder copies one Current into them, and
 * getItemCount gives the list size.
 */
package com.cymerix.dcpowermeter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class CurrentAdapter extends RecyclerView.Adapter<CurrentAdapter.ViewHolder>
{
    /**
     * Held by reference, so edits to the caller's list appear only once the RecyclerView rebinds.
     */
    private List<Current> currentList;

    public CurrentAdapter(List<Current> currentList)
    {
        this.currentList = currentList;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView ampere;
        public TextView watt;
        public TextView sensorNumber;
        public TextView energy;
        /**
         * Finds the four views once per row, so a recycled row is rebound without new lookups.
         */
        public ViewHolder(View itemView)
        {
            super(itemView);
            ampere = (TextView)itemView.findViewById(R.id.ampere);
            watt = (TextView)itemView.findViewById(R.id.watt);
            sensorNumber = (TextView)itemView.findViewById(R.id.numberone);
            energy = (TextView)itemView.findViewById(R.id.energy);
        }
    }

    public CurrentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // The parent supplies layout params, while false leaves adding the row to RecyclerView.
        View currentView = inflater.inflate(R.layout.current_adapter, parent, false);

        return new CurrentAdapter.ViewHolder(currentView);
    }

    public void onBindViewHolder(CurrentAdapter.ViewHolder holder, int position)
    {
        // position runs from 0 to getItemCount() minus one.
        Current current = currentList.get(position);

        holder.ampere.setText(current.getAmpere());
        holder.watt.setText(current.getWatt());
        holder.sensorNumber.setText(current.getSensorNumber());
        holder.energy.setText(current.getEnergy());
    }

    public int getItemCount()
    {
        return currentList.size();
    }
}
