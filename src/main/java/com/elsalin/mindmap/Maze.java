package com.elsalin.mindmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class Maze extends View {
    Node root;
    Bitmap vBitmap;
    public Maze(Context context) {
        super(context);
    }

    public Maze(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Maze(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Maze(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    Random rand=new Random();
    String content="";
    String last_content="";
    float shift_x=0;
    float shift_y=0;

    float radius=400f;
    float angle=0;

    /**
     * Draws in two passes over the same tree, shapes first and labels second, so no circle or line
     * is drawn over a label.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);

            // The root sits at the view centre, moved by the drag offset from MainActivity.
            float x_s=getWidth()/2+shift_x;
            float y_s=getHeight()/2+shift_y;
            root.draw (canvas,paint,x_s,y_s,0,0,x_s,y_s,radius,angle,root.getSum(),0,false,0);
            root.draw (canvas,paint,x_s,y_s,0,0,x_s,y_s,radius,angle,root.getSum(),0,true,0);

    }

    void initial_all()
    {
        fix_content();
        postInvalidate();
    }
    /**
     * Builds the node tree from content, one node per line, using leading spaces as depth. A line
     * can be at most one level deeper than the line above. For example, "a", " b", "   c" gives
     * depths 0, 1, 2, so c becomes a child of b. A blank line after the first node is skipped.
     */
    void fix_content()
    {
        List<Node> pre=new ArrayList<>();
        String[] lines = content.split("\n");
        int depth=-1;
        for(int i=0;i<lines.length;i++)
        {
            String text=lines[i].trim();
            // A blank line gets no node once one exists, so a blank line between groups does not
            // replace root.
            if(text.equals("") && !pre.isEmpty())
                continue;
            int indent=lines[i].indexOf(text);
            // 縮排最多只能比上一行深一層
            if(indent<=(depth+1))
                depth=indent;
            else
                depth++;
            if(depth!=0) {
                lines[i] = String.format("%" + depth + "s", "") + text;
            }
            else
            {
                lines[i]=text;
            }
            System.out.println(lines[i]);

            Node n=new Node(text);
            // The depth never grows by more than one per line, so at most one slot is added. The
            // slot of each depth holds the latest node at that depth, and it is the parent for the
            // next deeper line.
            if(pre.size()<depth+1)
                pre.add(n);
            pre.set(depth,n);
            // Any line at depth 0 replaces root. Only the last top-level line and its subtree get
            // drawn.
            if(depth==0)
                root=n;
            else
                pre.get(depth-1).child.add(n);
        }
    }
    public static String getTimeName(){
        Date d = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        Random rand = new Random();
        // The random suffix is 0 to 998 and is appended with no separator.
        return simpleDateFormat.format(d)+rand.nextInt(999);
    }
    void save_paint()//dfs 把點和線畫成bitmap
    {
        // Square side equals twice radius times tree depth. For example, radius 400 and depth 3
        // gives 2400 px. RGB_565 has no alpha channel.
        int side=(int)(radius*root.getDepth()*2);
        vBitmap = Bitmap.createBitmap(side, side, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(vBitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        float x_s=side/2;
        float y_s=side/2;
        root.draw (canvas,paint,x_s,y_s,0,0,x_s,y_s,radius,angle,root.getSum(),0,false,0);
        root.draw (canvas,paint,x_s,y_s,0,0,x_s,y_s,radius,angle,root.getSum(),0,true,0);
    }
}
