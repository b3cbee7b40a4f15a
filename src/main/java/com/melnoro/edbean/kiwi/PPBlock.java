package com.melnoro.edbean.kiwi;

/**
 * A paragraph of a text in the document file: the indexes of its paragraph, char and list formats
 * and its runs (TPBlock). The indexes read -1 when unset; the _get forms return null.
 */
public class PPBlock extends app.icons.Placeholder {
    public Long paraIdx;
    public Long charIdx;
    public Long listIdx;
    public TPBlock[] fragments;

    public final long getParaIdx()  {  return (paraIdx != null)? paraIdx : -1;  }
    public final void setParaIdx(long v)  {  paraIdx = v;  }
    public final Long _getParaIdx()  {  return paraIdx;  }

    public final long getCharIdx()  {  return (charIdx != null)? charIdx : -1;  }
    public final void setCharIdx(long v)  {  charIdx = v;  }
    public final Long _getCharIdx()  {  return charIdx;  }

    public final long getListIdx()  {  return (listIdx != null)? listIdx : -1;  }
    public final void setListIdx(long v)  {  listIdx = v;  }
    public final Long _getListIdx()  {  return listIdx;  }

    public final TPBlock[] getFragments()  {  return fragments;  }
    public final void setFragments(TPBlock[] v)  {  fragments = v;  }
}
