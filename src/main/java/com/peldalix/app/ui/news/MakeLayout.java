/*
 * Holds the movable pieces, images and text, stacked over the base image, and tracks one selected
 * piece. The pieces list mirrors the child view order, with the last entry on top. Touch down
 * picks a piece and move passes the pointer to it. Adding, removing, reordering and clearing
 * report the new selection to the SelectionListener, which must be set before any of them runs.
 */
package com.peldalix.app.ui.news;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MakeLayout extends FrameLayout {
	/**
	 * List order is the z-order: index 0 is at the bottom and the last index is on top.
	 */
	private List<TransformImageView> pieces = new ArrayList<TransformImageView>();
	private TransformImageView selectedPiece;
	private SelectionListener selectionListener;

	public MakeLayout(Context context) {
		this(context, null);
	}

	public MakeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MakeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void selectPieceAt(float x, float y) {
		if (selectedPiece != null) {
			// A touch on the selected piece keeps it selected, even if a higher piece overlaps
			// that point.
			if (selectedPiece.containsPoint(x, y)) {
				selectedPiece.pickHandle(x, y);
				selectedPiece.setSelected(true);
				return;
			} else {
				selectedPiece.setSelected(false);
				selectedPiece = null;
			}

		}

		// Searches from the top piece down, so the top piece under the finger wins.
		for (int i = pieces.size() - 1; i >= 0; i--) {
			TransformImageView piece = pieces.get(i);
			if (piece.containsPoint(x, y)) {
				piece.pickHandle(x, y);
				piece.setSelected(true);
				selectedPiece = piece;
				break;
			}
		}
	}

	/**
	 * The new piece becomes the selection and goes on top.
	 */
	private void addPiece(TransformImageView piece) {
		if (selectedPiece != null) {
			selectedPiece.setSelected(false);
		}
		addView(piece, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		pieces.add(piece);
		selectedPiece = piece;
		selectionListener.onSelected(selectedPiece);
	}

	/**
	 * Swaps the selected piece with the one above it. Child views from that index up are removed
	 * and re-added in the new list order; for example, [A,B,C] with B selected becomes [A,C,B].
	 */
	public void raiseSelected() {
		if (selectedPiece != null) {
			int index = pieces.indexOf(selectedPiece);
			// The top piece can't go higher.
			if (index == pieces.size() - 1)
				return;

			for (int i = index; i < pieces.size(); i++) {
				removeView(pieces.get(i));
			}
			TransformImageView temp = pieces.set(index + 1, selectedPiece);
			pieces.set(index, temp);

			for (int i = index; i < pieces.size(); i++) {
				addView(pieces.get(i), ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		}
	}

	public void addImagePiece(Bitmap bitmap) {
		TransformImageView piece = new TransformImageView(getContext());
		piece.setBitmap(bitmap);
		addPiece(piece);
	}

	public void addTextPiece(String text) {
		TextPiece piece = new TextPiece(getContext(), getWidth());
		piece.setText(text);
		addPiece(piece);
	}

	/**
	 * Works like raiseSelected but swaps with the piece below, starting the re-add one index
	 * lower; for example, [A,B,C] with B selected becomes [B,A,C].
	 */
	public void lowerSelected() {
		if (selectedPiece != null) {
			int index = pieces.indexOf(selectedPiece);
			if (index == 0)
				return;

			for (int i = index - 1; i < pieces.size(); i++) {
				removeView(pieces.get(i));
			}
			TransformImageView temp = pieces.set(index - 1, selectedPiece);
			pieces.set(index, temp);

			for (int i = index - 1; i < pieces.size(); i++) {
				addView(pieces.get(i), ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		}
	}

	public void setTextContent(String content) {
		if (selectedPiece != null && selectedPiece instanceof TextPiece) {
			((TextPiece) selectedPiece).setText(content);
		}
	}

	/**
	 * After a removal, the new top piece, if any, becomes the selection.
	 */
	public void removeSelected() {
		if (selectedPiece != null) {
			pieces.remove(selectedPiece);
			removeView(selectedPiece);
			selectedPiece = null;
			if (pieces.size() > 0) {
				selectedPiece = pieces.get(pieces.size() - 1);
				selectedPiece.setSelected(true);
			}
			selectionListener.onSelected(selectedPiece);
		}
	}

	public void flipSelected() {
		if (selectedPiece != null) {
			selectedPiece.flipHorizontal();
		}
	}

	public void clearSelection() {
		if (selectedPiece != null) {
			selectedPiece.setSelected(false);
			selectedPiece = null;
		}
		// The listener is told even when nothing was selected.
		selectionListener.onSelected(selectedPiece);
	}

	public PorterDuff.Mode getXfermode() {
		if (selectedPiece != null) {
			return selectedPiece.getXfermode();
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		// getAction isn't masked, so extra-finger events are ignored; returning true keeps the
		// whole gesture coming here.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			selectPieceAt(x, y);
			selectionListener.onSelected(selectedPiece);
			break;
		case MotionEvent.ACTION_MOVE:
			if (selectedPiece != null) {
				selectedPiece.onTouchMove(x, y);
			}
			break;
		}
		return true;
	}

	public void setOnPieceSelectedListener(SelectionListener listener) {
		selectionListener = listener;
	}

	public void setTextColor(int color) {
		if (selectedPiece != null && selectedPiece instanceof TextPiece) {
			((TextPiece) selectedPiece).setColor(color);
		}
	}

	public void setXfermode(PorterDuff.Mode mode) {
		if (selectedPiece != null) {
			selectedPiece.setXfermode(mode);
		}
	}
}
