<?xml version="1.0" encoding="UTF-8"?>
<tileset name="tiles" tilewidth="48" tileheight="48">
<image source="tiles.png" width="256" height="256"/>
<tile id="10"><properties><property name="type" value="brick"/></properties></tile>
<tile id="11"><properties><property name="type" value="buffHp"/></properties></tile>
<tile id="12"><properties><property name="type" value="buffCritical"/></properties></tile>
<tile id="13"><properties><property name="type" value="buffCoin"/></properties></tile>
<tile id="14"><properties><property name="type" value="buffRandom"/></properties></tile>
<tile id="15"><properties><property name="type" value="coin"/></properties></tile>
</tileset>
