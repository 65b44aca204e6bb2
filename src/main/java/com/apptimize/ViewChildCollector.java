package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ViewChildCollector extends ViewTargetBase
{
    private static final String tag;
    private static final String[] strings;

    static
    {
        String[] decoded = new String[6];
        decoded[0] = decode("\r\u0002iB\u0012(\u0003hC\u0007<Ll^\u0007/L}E\r-\u001c");
        decoded[1] = decode("1\u0002~R\u001a\u0017\nY_\u000b4\b");
        decoded[2] = decode("\u0016\u0003:G\r+\u0005n^\r6LwR\u00160\u0003~\u0017\u00047\u001e:C\n=Ll^\u0007/L}E\r-\u001c");
        decoded[3] = decode("?\tng\r+\u0005n^\r6*uE41\tm");
        decoded[4] = decode("\b\u0003i^\u00161\u0003t\u0017\u000f=\u0018rX\u0006x\n{^\u000e=\b");
        decoded[5] = decode("\b\u0003i^\u00161\u0003t\u0017\u000f=\u0018rX\u0006x\u0002uCB9\u000fyR\u0011+\u0005x[\u0007");
        strings = decoded;
        tag = ViewChildCollector.class.getSimpleName();
    }

    private final WeakReference<ViewGroup> viewGroupRef;

    private Method childIndexMethod = null;
    private final ViewHandler resolver;

    public ViewChildCollector(ViewGroup view, ViewConfig config, Integer groupIndex, final ViewHandler resolver)
    {
        super(view, config, groupIndex, resolver);
        if (!ViewUtils.isSupported(view))
        {
            throw new IllegalArgumentException(strings[0]);
        }
        viewGroupRef = new WeakReference<ViewGroup>(view);
        this.resolver = resolver;
    }

    @Override
    protected List<MetricsSink> buildChildren()
    {
        // When set, every child is taken and the loop stops after the first one
        boolean fallThrough = ViewHandler.flowFlag;
        List<MetricsSink> children = new ArrayList<MetricsSink>();

        ViewGroup viewGroup = viewGroupRef.get();
        if (viewGroup == null)
            return children;

        for (int i = 0, count = viewGroup.getChildCount(); i < count; i++)
        {
            View child = viewGroup.getChildAt(i);
            if (resolver.isTracked(child) || fallThrough)
            {
                try
                {
                    if (childIndexMethod == null)
                    {
                        try
                        {
                            childIndexMethod = viewGroup.getClass().getMethod(strings[3], View.class);
                        }
                        catch (NoSuchMethodException e)
                        {
                            childIndexMethod = viewGroup.getClass().getMethod(strings[1], View.class);
                        }
                    }
                    int index = (Integer) childIndexMethod.invoke(viewGroup, child);
                    children.add(resolver.createTarget(child, this, index));
                }
                catch (NoSuchMethodException e)
                {
                    Logger.warn(tag, strings[2]);
                }
                catch (IllegalAccessException e)
                {
                    Logger.error(tag, strings[5], e);
                }
                catch (InvocationTargetException e)
                {
                    Logger.error(tag, strings[4], e);
                }
            }
            if (fallThrough)
                break;
        }

        return children;
    }

    // XORs each character with a repeating five-value key
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 55;
                    break;
                default:
                    key = 98;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        while (i < chars.length);
        return new String(chars).intern();
    }

}
