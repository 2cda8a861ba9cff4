/*
 * A node of the mind-map tree that Maze.fix_content builds, holding its line of text and its
 * children and caching its leaf count and height. draw lays the tree out radially: depth picks the
 * ring, radius apart, and each subtree gets a wedge sized by its leaf count. Maze draws the root
 * twice, circles and lines first and text second, so labels sit on top; colours chosen in the
 * first pass are kept for the second.
 */
package com.elsalin.mindmap;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Node {
    Random rand=new Random();
    int color=-1;
    List<Node> child;
    String content;
    int sum=-1;
    int depth=-1;
    public Node(String s)
    {
        this.content=s;
        this.child=new ArrayList<>();
    }
    /**
     * Counts leaves below this node; a leaf counts as 1. For example, a root with children a (two
     * leaves) and b (a leaf) gives 3. Inner nodes cache the total, so children added after the
     * first call are not counted.
     */
    public int getSum()
    {
        if(sum!=-1)
            return sum;
        if(child.size()==0)
            return 1;

        sum=0;
        for(int i=0;i<child.size();i++)
        {
            sum+=child.get(i).getSum();
        }
        return sum;
    }
    public void print(String s) {
        System.out.println(s + content);
        for (int i = 0; i < child.size(); i++) {
            child.get(i).print(s + " ");
        }
    }
    public void draw(Canvas canvas,Paint paint,float x_s,float y_s,float p_w,float p_h,float p_x,float p_y,float radius,float angle,float sum,int layer,boolean text,int parent_color)
    {

        // Each leaf gets an equal slice of the full circle. The node is placed in the middle of
        // its subtree's wedge. For example, with sum 4 and a node holding 2 leaves, leaf_angle is
        // π/2 and half_wedge is π/2.
        double leaf_angle=(2*Math.PI)/sum;
        float half_wedge= (float) (leaf_angle*getSum())/2;
        float size=50;
        if(layer==0)
        {
            size=50*2;
        }
        else if(layer==1)
        {
            size=50*1.5f;
        }
        else if(layer==2)
        {
            size=50*1;
        }
        else
        {
            size=50*0.7f;
        }
        paint.setColor(Color.BLACK);
        paint.setTextSize(size);
        float child_w=paint.measureText(content)+20;
        float child_h=size;
        float x=(float)(x_s+(layer*radius)*Math.cos(angle+half_wedge))-(child_w/2) ;
        float y=(float)(y_s+(layer*radius)*Math.sin(angle+half_wedge)) ;
        // Layers 0 and 1 each pick a random 24-bit colour once; deeper nodes take their parent's,
        // so each first-level branch shares one colour.
        if(color==-1)
        {
            if(layer==0||layer==1)
                color=rand.nextInt(16777216);
            else
                color=parent_color;
        }
        for(int i=0;i<child.size();i++)
        {
            child.get(i).draw(canvas,paint,x_s,y_s,child_w,child_h,x,y,radius,angle,sum,layer+1,text,color);
            // Moves angle past this child's wedge so the next sibling starts where it ends.
            angle+=(float) (child.get(i).getSum()*leaf_angle);
        }

        if(!text)
        {
            String hex="#"+String.format("%06x",color);
            paint.setColor(Color.parseColor(hex));
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(x + child_w/2,y-
                    child_h/2, child_w/2,paint);

            paint.setStrokeWidth(25/(layer+1));
            canvas.drawLine(p_x+p_w/2,p_y-p_h/2,x + child_w/2,y-
                    child_h/2,paint);

        }
        else
        {
            // An average of the three colour bytes of 150 or less gets white text. For example,
            // 0x204080 averages (128+64+32)/3 = 74, so it gets white.
            if((color%256+(color/256)%256+(color/256/256)%256)/3<=150)
            {
                paint.setColor(Color.WHITE);
            }
            else
                paint.setColor(Color.BLACK);
            paint.setTextSize(size);
            canvas.drawText(content,x+10,y,paint);
        }

    }
    /**
     * Height counting this node, where a leaf is 1; Maze.save_paint makes its bitmap radius times
     * this times 2 pixels on a side.
     */
    public int getDepth()
    {
        if(depth!=-1)
            return depth;
        if(child.size()==0)
            return 1;
        for(int i=0;i<child.size();i++)
        {
            if(child.get(i).getDepth()+1>depth)
                depth=child.get(i).getDepth()+1;
        }
        return depth;
    }
}
