package com.almevia.jedidata.cn;

public final class R{
   private R(){}
}
