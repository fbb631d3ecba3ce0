/*
 * Shows the ticket layout, and a tap on the top header image closes the screen.
 */
package com.ixmeto.xixiaoqu;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class TicketActivity extends BaseActivity {
    
    private ImageView ticket_top_head;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket);
        
        ticket_top_head = (ImageView) this.findViewById(R.id.ticket_top_head);
        ticket_top_head.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Finishing returns to whichever activity launched this one.
                TicketActivity.this.finish();
            }
        });
        
    }

}
