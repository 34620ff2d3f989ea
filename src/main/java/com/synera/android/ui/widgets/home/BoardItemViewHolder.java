/*
 * A base ViewHolder that records which homepage board its item belongs to. Subclasses read the
 * board's id, its type or the whole object. The id and type are null until setBoard is called.
 */
package com.synera.android.ui.widgets.home;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.synera.android.models.homepage.HomepageWidget;

public abstract class BoardItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * Set only by setBoard. It can be null, in which case the getters return null.
     */
    private HomepageWidget belongsToBoard;

    public BoardItemViewHolder(View itemView) {
        super(itemView);
    }

    public void setBoard(HomepageWidget board) {
        belongsToBoard = board;
    }

    /**
     * Returns the id of board this widget belongs to. Null if not set.
     */
    @SuppressWarnings("unused")
    protected Integer getBoardId() {
        return belongsToBoard != null ? belongsToBoard.getId() : null;
    }

    protected String getBoardType() {
        return belongsToBoard != null ? belongsToBoard.getType() : null;
    }

    protected HomepageWidget getBoard() {
        return belongsToBoard;
    }
}
