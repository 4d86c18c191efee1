/*
 * Button that, when clicked, posts the text of an attached EditText through a PostCommentHelper.
 * Both setCommentWidget and setPostCommentHelper must be called first, or clicks do nothing.
 */
package com.bravafen.engagement.ui.savedrings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class PostCommentButton extends Button {
    
    private EditText edtxComment;
    private PostCommentHelper helper;

    public PostCommentButton(Context context, AttributeSet attrs) {
	super(context, attrs);
	
	setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
		if(helper != null && edtxComment != null) {
		    String comment = edtxComment.getText().toString();
		    // Blank or whitespace-only text is not posted, but the field is still cleared below.
		    if(comment != null && !comment.trim().equals("")) {
			helper.postComment(comment);
		    }
		    
		    // clear the text for the next comment
		    edtxComment.setText("");
		}
	    }
	});
    }
    
    public void setCommentWidget(EditText edtxComment) {
	this.edtxComment = edtxComment;
    }
    
    public void setPostCommentHelper(PostCommentHelper helper) {
	this.helper = helper;
    }
    
    public interface PostCommentHelper {

	public void postComment(String comment);

    }

}
